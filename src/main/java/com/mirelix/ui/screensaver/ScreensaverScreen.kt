/*
 * Shows an idle-screen clock that drifts slowly across a black background and goes away on any
 * remote key press. Two infinite float animations move the clock column horizontally and
 * vertically, and a coroutine loop rewrites the time and date strings every second. The root box
 * asks for focus once it is composed so that key events reach its handler. An optional greeting
 * line can be placed above the clock.
 */
package com.mirelix.ui.screensaver

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.ui.animations.TVAnimations
import com.mirelix.ui.components.EkhonColors

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Full-screen clock screensaver. It takes focus so that key presses reach it; every key event is
 * consumed, and a key down calls onDismiss.
 */
@Composable
fun ScreensaverScreen(
    showGoodnight: Boolean = false,
    onDismiss: () -> Unit,
) {
    val infiniteTransition = rememberInfiniteTransition(label = "screensaver")

    // Swings between -50 and 50 and back again (Reverse mode). Its cycle is 30 times the shared
    // drift duration, while driftY's is 25 times, so the two axes fall out of step and the clock
    // traces a wandering path rather than a straight line.
    val driftX by infiniteTransition.animateFloat(
        initialValue = -50f, targetValue = 50f,
        animationSpec = infiniteRepeatable(
            animation = tween(TVAnimations.screensaverDriftDuration * 30, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse,
        ), label = "driftX",
    )

    val driftY by infiniteTransition.animateFloat(
        initialValue = -30f, targetValue = 30f,
        animationSpec = infiniteRepeatable(
            animation = tween(TVAnimations.screensaverDriftDuration * 25, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse,
        ), label = "driftY",
    )

    val hueShift by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(120000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ), label = "hueShift",
    )

    // Both strings start empty, so the time and date texts are blank until the first pass of the
    // clock loop below.
    var currentTime by remember { mutableStateOf("") }
    var currentDate by remember { mutableStateOf("") }

    // Refresh the clock once per second
    LaunchedEffect(Unit) {
        while (true) {
            val cal = Calendar.getInstance()
            // "hh" gives a 12-hour clock with no AM/PM field. The weekday and month names follow
            // the Bengali (Bangladesh) locale.
            val timeFormat = SimpleDateFormat("hh:mm", Locale("bn", "BD"))
            val dateFormat = SimpleDateFormat("EEEE, d MMMM yyyy", Locale("bn", "BD"))
            currentTime = timeFormat.format(cal.time)
            currentDate = dateFormat.format(cal.time)
            // The loop ends only when Compose cancels the effect as the screen leaves composition.
            // Updates are not aligned to second boundaries, so a minute change can appear up to
            // about a second late.
            delay(1000)
        }
    }

    val focusRequester = remember { FocusRequester() }
    // The focus request runs in an effect, after composition, when the focusRequester modifier
    // below is already attached. Calling it during composition would fail.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Any key press dismisses the screensaver
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { if (it.type == KeyEventType.KeyDown) onDismiss(); true },
        contentAlignment = Alignment.Center,
    ) {
        // Dark ambient gradient
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.radialGradient(
                    colors = listOf(
                        EkhonColors.primary.copy(alpha = 0.03f),
                        Color.Transparent,
                    ),
                    radius = 800f,
                ),
            ),
        )

        // The drift values are applied as dp offsets, so the clock moves at most 50 dp left or
        // right and 30 dp up or down from the centre.
        Column(
            modifier = Modifier.offset(x = driftX.dp, y = driftY.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (showGoodnight) {
                Text(
                    text = "শুভরাত্রি 🌙",
                    color = EkhonColors.accent.copy(alpha = 0.8f),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Light,
                )
                // spacedBy already adds 8 dp between children, so the gap between the greeting and
                // the time is 8 + 16 + 8 = 32 dp.
                Spacer(modifier = Modifier.height(16.dp))
            }

            // The time uses a higher alpha (0.7) than the date (0.4), which makes it the brighter
            // of the two lines.
            Text(
                text = currentTime,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 72.sp,
                fontWeight = FontWeight.Thin,
            )

            Text(
                text = currentDate,
                color = Color.White.copy(alpha = 0.4f),
                fontSize = 20.sp,
                fontWeight = FontWeight.Light,
            )
        }
    }
}
