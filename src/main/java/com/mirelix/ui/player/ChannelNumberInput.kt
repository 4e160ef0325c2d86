/*
 * Shows a channel-number overlay on the TV player while digits are entered, and calls onComplete
 * once the entered text has stayed unchanged for two seconds. The composable never edits the text
 * itself. It only reads currentInput, so digits from handleNumberKeyEvent reach it only through
 * the caller's own state. Each new value of currentInput restarts the timer, and a blank value
 * hides the overlay and cancels any pending completion.
 */
package com.mirelix.ui.player

import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.ui.components.EkhonColors

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * সংখ্যা লিখে চ্যানেল সার্চ করার কম্পোনেন্ট।
 *
 * রিমোটের 0-9 বাটন চাপলে চ্যানেল নম্বর লেখা দেখায়।
 * 2 সেকেন্ড পর স্বয়ংক্রিয়ভাবে সেই চ্যানেলে যায়।
 */
@Composable
fun ChannelNumberInput(
    currentInput: String,
    onNumberInput: (Char) -> Unit,
    onComplete: () -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The timer runs in this composition scope, not in LaunchedEffect's own coroutine, so a key
    // change does not cancel it; debounceJob must be cancelled by hand.
    val scope = rememberCoroutineScope()
    // Holds the single pending timer. If an older job were not cancelled, it would still call
    // onComplete for stale input.
    var debounceJob by remember { mutableStateOf<Job?>(null) }
    var showNotFound by remember { mutableStateOf(false) }

    // 2 সেকেন্ড পর auto-complete
    LaunchedEffect(currentInput) {
        // Blank input starts no timer and cancels a pending one, so clearing never triggers
        // onComplete.
        if (currentInput.isNotBlank()) {
            // Example: "1" arrives at 0 ms and "12" at 1500 ms. The first job is cancelled here,
            // so onComplete runs once, at about 3500 ms.
            debounceJob?.cancel()
            debounceJob = scope.launch {
                // delay is cancellable, so a cancel during the wait skips onComplete entirely.
                delay(2000)
                // No value is passed, so the caller must read its own input state to find the
                // channel.
                onComplete()
            }
        } else debounceJob?.cancel()
    }

    // Uses the same blank check as the timer, so the overlay appears with the first digit and
    // fades out over 200 ms once the caller clears the input.
    AnimatedVisibility(
        visible = currentInput.isNotBlank(),
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(100)) + scaleIn(animationSpec = tween(150), initialScale = 0.8f),
        exit = fadeOut(animationSpec = tween(200)) + scaleOut(animationSpec = tween(200), targetScale = 0.8f)
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(EkhonColors.OverlayDark)
                .padding(horizontal = 32.dp, vertical = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // ইনপুট করা সংখ্যা — বড় ফন্টে
                Text(
                    text = currentInput,
                    color = EkhonColors.Accent,
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Bold
                )

                // "চ্যানেল নম্বর" লেবেল
                Text(
                    text = "চ্যানেল নম্বর",
                    color = EkhonColors.TextSecondary,
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * রিমোটের 0-9 নম্বর কী হ্যান্ডেল করে; অন্য কী হলে false দেয়।
 */
fun handleNumberKeyEvent(
    keyCode: Int,
    onNumberInput: (Char) -> Unit
): Boolean {
    // Only the ten digit key codes are consumed. Returning false lets every other key reach later
    // handlers. Each branch passes a fixed literal, so the callback only ever gets '0' through
    // '9'.
    return when (keyCode) {
        KeyEvent.KEYCODE_0 -> { onNumberInput('0'); true }
        KeyEvent.KEYCODE_1 -> { onNumberInput('1'); true }
        KeyEvent.KEYCODE_2 -> { onNumberInput('2'); true }
        KeyEvent.KEYCODE_3 -> { onNumberInput('3'); true }
        KeyEvent.KEYCODE_4 -> { onNumberInput('4'); true }
        KeyEvent.KEYCODE_5 -> { onNumberInput('5'); true }
        KeyEvent.KEYCODE_6 -> { onNumberInput('6'); true }
        KeyEvent.KEYCODE_7 -> { onNumberInput('7'); true }
        KeyEvent.KEYCODE_8 -> { onNumberInput('8'); true }
        KeyEvent.KEYCODE_9 -> { onNumberInput('9'); true }
        else -> false
    }
}
