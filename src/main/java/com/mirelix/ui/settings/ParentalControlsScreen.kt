/*
 * Shows a parental-controls settings screen for a TV Compose UI, driven by the state and callbacks
 * of ParentalControlsViewModel. ParentalControlsScreen collects uiState and branches on it. While
 * locked it shows ParentalPinGate, which checks a four-digit entry through verifyPin and calls
 * unlock. Once unlocked it lists every channel with a block toggle, plus a card that opens
 * ChangePinOverlay, a three-step old/new/confirm flow. Both PIN flows read digits from a 1dp
 * transparent BasicTextField, cap them at four, and show progress as four animated dots. On an
 * error the dots shake and the entry resets after 500ms.
 */
package com.mirelix.ui.settings

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import androidx.compose.ui.res.stringResource
import com.mirelix.R
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import kotlinx.coroutines.delay

/**
 * Entry composable for the screen. It reads all of its data from viewModel.uiState and sends every
 * user action back to the view model, so it keeps no state of its own.
 */
@Composable
fun ParentalControlsScreen(
    onBack: () -> Unit,
    viewModel: ParentalControlsViewModel = hiltViewModel()
) {
    // Every new uiState the view model emits recomposes this function, and each branch below reads
    // the same snapshot.
    val uiState by viewModel.uiState.collectAsState()

    // PIN verification gate
    if (!uiState.isUnlocked) {
        // The gate keeps its own typed digits and only reports the result. unlock is called only
        // after verifyPin returns true for a complete four-digit entry.
        ParentalPinGate(
            verifyPin = { viewModel.verifyPin(it) },
            onPinCorrect = { viewModel.unlock() },
            onBack = onBack
        )
        // Returning early while locked means none of the list, dialog or success timer below is
        // composed until isUnlocked becomes true.
        return
    }

    // Auto-dismiss success message
    if (uiState.pinChangeSuccess) {
        // The key is Unit, so the two-second timer starts once when pinChangeSuccess turns true
        // and this effect enters composition. If the flag turns false earlier, the effect leaves
        // composition and is cancelled. Example: the flag is set at 0ms and
        // dismissPinChangeSuccess runs at 2000ms.
        LaunchedEffect(Unit) {
            delay(2000)
            viewModel.dismissPinChangeSuccess()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
        contentAlignment = Alignment.TopStart
    ) {
        // The list holds, in order, the header, the optional success banner, the change-PIN card,
        // the blocked-channels header and one row per channel.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 48.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Text(
                    text = "প্যারেন্টাল কন্ট্রোল / PARENTAL CONTROLS",
                    color = EkhonColors.textPrimary,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Success message
            if (uiState.pinChangeSuccess) {
                // The banner exists only while pinChangeSuccess is true, so it disappears when the
                // timer above clears the flag.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(EkhonColors.success.copy(alpha = 0.15f))
                            .padding(12.dp)
                    ) {
                        Text(
                            text = "পিন পরিবর্তন হয়েছে / PIN Changed",
                            color = EkhonColors.success,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // PIN Management
            item {
                // This card only asks the view model to show the dialog. Whether the overlay is
                // drawn depends on uiState.showChangePinDialog.
                FocusableCard(onClick = { viewModel.showChangePinDialog() }) {
                    Text(
                        text = "পিন পরিবর্তন / Change PIN",
                        color = EkhonColors.textPrimary,
                        fontSize = 16.sp
                    )
                }
            }

            // Blocked Channels
            item {
                Text(
                    text = "ব্লকড চ্যানেল / Blocked Channels",
                    color = EkhonColors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The index is ignored. isBlocked comes from whether channel.id is in
            // blockedChannelIds, and the toggle sends only the id, so the view model decides the
            // new state.
            itemsIndexed(uiState.allChannels) { _, channel ->
                ChannelBlockToggle(
                    channel = channel,
                    isBlocked = uiState.blockedChannelIds.contains(channel.id),
                    onToggle = { viewModel.toggleChannelBlock(channel.id) }
                )
            }
        }

        // Change PIN dialog
        if (uiState.showChangePinDialog) {
            // The overlay is drawn after the LazyColumn inside the same Box, so it covers the
            // list. Its step and PIN strings are remembered inside it, so closing it drops them
            // and reopening starts again at step 0.
            ChangePinOverlay(
                onChangePin = { oldPin, newPin -> viewModel.changePin(oldPin, newPin) },
                onDismiss = { viewModel.dismissChangePinDialog() }
            )
        }
    }
}

/** PIN verification gate — must enter correct PIN to access controls */
@Composable
private fun ParentalPinGate(
    verifyPin: (String) -> Boolean,
    onPinCorrect: () -> Unit,
    onBack: () -> Unit
) {
    // Holds at most four digits, because onValueChange filters and truncates every edit before
    // storing it.
    var pin by remember { mutableStateOf("") }
    // While true, this flag drives the shake, the red dots, the error text and the reset effect
    // below.
    var error by remember { mutableStateOf(false) }

    // Shake animation on error
    val shakeOffset by animateDpAsState(
        targetValue = if (error) 12.dp else 0.dp,
        animationSpec = if (error) spring(
            dampingRatio = 0.3f,
            stiffness = Spring.StiffnessMedium
        ) else spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        ),
        label = "shake"
    )

    // Clear error after 500ms and reset pin
    LaunchedEffect(error) {
        // The effect restarts each time error changes. Only the true case acts. While it waits
        // 500ms, the dot row springs toward a 12dp offset with low damping. Clearing error then
        // lets the row glide back to 0dp without bouncing.
        if (error) {
            delay(500)
            error = false
            // Emptying pin clears the dots for a new attempt. Without this, the field would stay
            // at four digits and take(4) would discard any further digits.
            pin = ""
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp),
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(EkhonColors.surface)
                .padding(48.dp)
        ) {
            Text(
                text = "🔒",
                fontSize = 48.sp
            )

            Text(
                text = "প্যারেন্টাল পিন দিন",
                color = EkhonColors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            // PIN dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.offset(x = shakeOffset)
            ) {
                // The dot count is fixed at four, matching take(4). Dots with an index below
                // pin.length are filled, so "37" fills dots 0 and 1.
                repeat(4) { index ->
                    val isFilled = index < pin.length
                    // Because repeat always runs four times, each animateFloatAsState call keeps
                    // its own state from one composition to the next.
                    val dotScale by animateFloatAsState(
                        targetValue = if (isFilled) 1f else 0.6f,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioMediumBouncy,
                            stiffness = Spring.StiffnessMedium
                        ),
                        label = "dot$index"
                    )
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .scale(dotScale)
                            .clip(CircleShape)
                            .background(
                                if (isFilled) {
                                    // Filled dots turn to the error colour only for the 500ms
                                    // before the reset effect clears them.
                                    if (error) EkhonColors.error else EkhonColors.primary
                                } else {
                                    EkhonColors.textSecondary.copy(alpha = 0.3f)
                                }
                            )
                    )
                }
            }

            if (error) {
                Text(
                    text = "ভুল পিন",
                    color = EkhonColors.error,
                    fontSize = 14.sp
                )
            }

            // Hidden input
            BasicTextField(
                value = pin,
                onValueChange = { newValue ->
                    val filtered = newValue.filter { it.isDigit() }.take(4)
                    pin = filtered
                    if (filtered.length == 4) {
                        // The check runs only when the filtered text reaches exactly four digits.
                        // For example, "12a34" becomes "1234" and is verified, while "123" is
                        // stored and waits.
                        if (verifyPin(filtered)) {
                            // After unlock, uiState.isUnlocked becomes true and the parent stops
                            // composing this gate.
                            onPinCorrect()
                        } else {
                            error = true
                        }
                    }
                },
                modifier = Modifier.size(1.dp),
                textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
                cursorBrush = SolidColor(Color.Transparent)
            )

            // Back stays available while locked and calls the screen's onBack directly, without
            // going through the view model.
            FocusableCard(onClick = onBack) {
                Text(text = stringResource(R.string.back_button), color = EkhonColors.textSecondary, fontSize = 16.sp)
            }
        }
    }
}

/** Change PIN overlay */
@Composable
private fun ChangePinOverlay(
    onChangePin: (oldPin: String, newPin: String) -> Boolean,
    onDismiss: () -> Unit
) {
    // The step only moves forward 0→1→2 as each entry reaches four digits, and it returns to 0
    // only when onChangePin rejects the change.
    var step by remember { mutableStateOf(0) } // 0=old, 1=new, 2=confirm
    // Kept for the final onChangePin call, because the old PIN is not checked until the confirm
    // step.
    var oldPin by remember { mutableStateOf("") }
    // Kept after step 1 so that the confirm entry can be compared with it.
    var newPin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    // While true, this flag drives the shake, the red dots and the message, and it starts the
    // reset effect.
    var error by remember { mutableStateOf(false) }

    // currentPin picks the string for the active step and feeds both the dots and the text field.
    // A new step therefore starts with empty dots and an empty field.
    val currentPin = when (step) {
        0 -> oldPin
        1 -> newPin
        else -> confirmPin
    }
    val title = when (step) {
        0 -> "বর্তমান পিন দিন / Enter current PIN"
        1 -> "নতুন পিন দিন / Enter new PIN"
        else -> "নতুন পিন নিশ্চিত করুন / Confirm new PIN"
    }

    // This shake behaves like the gate's: it springs toward 12dp while error is true and glides
    // back once the reset clears it.
    val shakeOffset by animateDpAsState(
        targetValue = if (error) 12.dp else 0.dp,
        animationSpec = if (error) spring(
            dampingRatio = 0.3f,
            stiffness = Spring.StiffnessMedium
        ) else spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        ),
        label = "changePinShake"
    )

    // After 500ms only the active step's PIN is cleared. On a confirm mismatch, confirmPin is
    // emptied while newPin is kept, so only the confirmation is retyped. After a rejection, step
    // is already 0 and every PIN is already empty.
    LaunchedEffect(error) {
        if (error) {
            delay(500)
            error = false
            when (step) {
                0 -> oldPin = ""
                1 -> newPin = ""
                2 -> confirmPin = ""
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.overlayDark),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(EkhonColors.surface)
                .padding(48.dp)
        ) {
            Text(
                text = title,
                color = EkhonColors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            // PIN dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.offset(x = shakeOffset)
            ) {
                repeat(4) { index ->
                    val isFilled = index < currentPin.length
                    val dotScale by animateFloatAsState(
                        targetValue = if (isFilled) 1f else 0.6f,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioMediumBouncy,
                            stiffness = Spring.StiffnessMedium
                        ),
                        label = "changeDot$index"
                    )
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .scale(dotScale)
                            .clip(CircleShape)
                            .background(
                                if (isFilled) {
                                    if (error) EkhonColors.error else EkhonColors.primary
                                } else {
                                    EkhonColors.textSecondary.copy(alpha = 0.3f)
                                }
                            )
                    )
                }
            }

            // The message depends only on the step, so a rejection from onChangePin, which resets
            // step to 0, always shows as a wrong PIN.
            if (error) {
                Text(
                    text = if (step == 0) "ভুল পিন / Wrong PIN" else "পিন মিলছে না / PINs don't match",
                    color = EkhonColors.error,
                    fontSize = 14.sp
                )
            }

            // Hidden input
            BasicTextField(
                value = currentPin,
                onValueChange = { newValue ->
                    val filtered = newValue.filter { it.isDigit() }.take(4)
                    when (step) {
                        // The edit is stored in the string for the current step before checking
                        // its length, so partial entries still fill the dots.
                        0 -> oldPin = filtered
                        1 -> newPin = filtered
                        2 -> confirmPin = filtered
                    }
                    if (filtered.length == 4) {
                        // Steps 0 and 1 advance as soon as four digits arrive. Nothing is verified
                        // until step 2.
                        when (step) {
                            0 -> step = 1
                            1 -> step = 2
                            2 -> {
                                // The confirmation must equal newPin. For example, new "1234" and
                                // confirm "1243" set error, which clears only confirmPin and stays
                                // on step 2.
                                if (filtered == newPin) {
                                    // onChangePin receives the old and new PINs. When it returns
                                    // true, the overlay changes nothing itself, and whether it
                                    // closes depends on uiState.showChangePinDialog. When it
                                    // returns false, the flow restarts from the current-PIN step.
                                    if (!onChangePin(oldPin, newPin)) {
                                        step = 0
                                        oldPin = ""; newPin = ""; confirmPin = ""
                                        error = true
                                    }
                                } else {
                                    error = true
                                }
                            }
                        }
                    }
                },
                modifier = Modifier.size(1.dp),
                textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
                cursorBrush = SolidColor(Color.Transparent)
            )

            // Cancel only asks the view model to hide the dialog, and the remembered entries are
            // dropped when the overlay leaves composition.
            FocusableCard(onClick = onDismiss) {
                Text(
                    text = "বাতিল / Cancel",
                    color = EkhonColors.textSecondary,
                    fontSize = 13.sp
                )
            }
        }
    }
}

/**
 * Draws one channel row as a single focusable card. isBlocked picks the colours and the label, and
 * a click anywhere on the card calls onToggle.
 */
@Composable
private fun ChannelBlockToggle(
    channel: ChannelEntity,
    isBlocked: Boolean,
    onToggle: () -> Unit
) {
    FocusableCard(onClick = onToggle) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(if (isBlocked) EkhonColors.error.copy(alpha = 0.1f) else EkhonColors.surface)
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Channel number
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(if (isBlocked) EkhonColors.error.copy(alpha = 0.3f) else EkhonColors.accent)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                // channelNumber is turned into text through string interpolation.
                Text(
                    text = "${channel.channelNumber}",
                    color = if (isBlocked) EkhonColors.error else Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Channel name
            Column(modifier = Modifier.weight(1f)) {
                // Shows nameBn when it is not null and falls back to name. Because the line below
                // always shows name, a channel without nameBn shows name twice.
                Text(
                    text = channel.nameBn ?: channel.name,
                    color = if (isBlocked) EkhonColors.error else EkhonColors.textPrimary,
                    fontSize = 15.sp
                )
                Text(
                    text = channel.name,
                    color = EkhonColors.textSecondary,
                    fontSize = 11.sp
                )
            }

            // Toggle indicator
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(
                        if (isBlocked) EkhonColors.error.copy(alpha = 0.3f)
                        else EkhonColors.primary.copy(alpha = 0.2f)
                    )
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // The label switches between two fixed strings that follow isBlocked, and the
                // colours above follow the same flag.
                Text(
                    text = if (isBlocked) "ব্লক" else "অনুমতি",
                    color = if (isBlocked) EkhonColors.error else EkhonColors.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
