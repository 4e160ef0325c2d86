/*
 * A phone remote-control screen built with Compose. It reads the connection status and a typed
 * channel string from the view model, and turns each button press into a haptic tick followed by a
 * view-model send call. The main composable lays out one scrollable column: a status banner, the
 * channel readout, a D-pad, back and play buttons, volume keys and a number pad. Every button is
 * enabled only while the status is CONNECTED. When disconnected, the banner becomes tappable and
 * routes to settings through the callback. The private button composables share one pattern: a
 * fixed size, a clipped shape, and a background dimmed to 30% alpha with clicks turned off when
 * disabled.
 */
package com.mirelix.ui.phone.remote

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.PhoneDimens

@Composable
fun PhoneRemoteScreen(
    onNavigateToSettings: () -> Unit,
    viewModel: PhoneRemoteViewModel = hiltViewModel()
) {
    // collectAsState with no initial value works on a StateFlow, so each new status recomposes the
    // screen. This one value drives both the banner and the enabled flag of every button below.
    val connectionStatus by viewModel.connectionStatus.collectAsState()
    // channelInput is the digit string the view model derives from number-pad presses. An empty
    // string hides the large readout and shows a spacer instead.
    val channelInput by viewModel.channelInput.collectAsState()
    // Read once per composition from the CompositionLocal. Each press lambda below fires feedback
    // before the view-model call, so the tick happens on every enabled press whatever the send
    // does.
    val haptic = LocalHapticFeedback.current
    // Pairing in Settings uses its own view model; re-reading the stored TV here shows what it left.
    LaunchedEffect(Unit) { viewModel.checkConnection() }

    // verticalScroll lets the whole remote fit on short screens. The centred alignment keeps each
    // row of buttons on the screen's middle axis.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Connection status banner
        ConnectionBanner(
            status = connectionStatus,
            onTapToPair = onNavigateToSettings
        )

        // Channel input display
        if (channelInput.isNotEmpty()) {
            // A 48sp line with 8dp vertical padding is taller than the 16dp spacer in the else
            // branch. Because of that, everything below shifts down when the first digit appears
            // and moves back up when the input clears.
            Text(
                text = channelInput,
                color = EkhonColors.accent,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        } else {
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Computed on each recomposition from the collected status. CHECKING and DISCONNECTED both
        // disable the controls, so presses made while a check is running are not delivered at all.
        val isConnected = connectionStatus == ConnectionStatus.CONNECTED

        // D-pad controls
        DpadControls(
            enabled = isConnected,
            onDpad = { direction ->
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.sendDpad(direction)
            },
            onOk = {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.sendOk()
            }
        )

        // Fixed gaps between sections are plain dp values. Only the spacing inside rows comes from
        // PhoneDimens.
        Spacer(modifier = Modifier.height(16.dp))

        // Back + Play/Pause buttons
        Row(
            horizontalArrangement = Arrangement.spacedBy(PhoneDimens.remoteButtonSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RemoteButton(
                icon = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back_button),
                enabled = isConnected,
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.sendBack()
                }
            )
            // Play and pause share this single button. It always calls sendPlayPause, so any
            // notion of which state the TV is in stays outside this screen.
            RemoteButton(
                icon = Icons.Filled.PlayArrow,
                contentDescription = "Play/Pause",
                enabled = isConnected,
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.sendPlayPause()
                }
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Volume controls
        Text(
            text = stringResource(R.string.volume),
            color = EkhonColors.textSecondary,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 4.dp)
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(PhoneDimens.remoteButtonSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The volume keys pass the literal words "down", "mute" and "up" to sendVolume.
            // Changing a word here changes exactly what the view model receives.
            TextRemoteButton(
                label = "VOL-",
                enabled = isConnected,
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.sendVolume("down")
                }
            )
            // Mute sits in the middle of the row and uses a localized label, while the outer keys
            // keep fixed text labels.
            TextRemoteButton(
                label = stringResource(R.string.mute),
                enabled = isConnected,
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.sendVolume("mute")
                }
            )
            TextRemoteButton(
                label = "VOL+",
                enabled = isConnected,
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.sendVolume("up")
                }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Number pad
        Text(
            text = stringResource(R.string.number_pad),
            color = EkhonColors.textSecondary,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        // NumberPad reports a single Char per press. The readout at the top of the column shows
        // whatever channelInput the view model builds from these calls.
        NumberPad(
            enabled = isConnected,
            onNumber = { digit ->
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                viewModel.onNumberInput(digit)
            }
        )
    }
}

@Composable
private fun ConnectionBanner(
    status: ConnectionStatus,
    onTapToPair: () -> Unit
) {
    // Destructures a Triple into the background, foreground and label. Because when is used as an
    // expression over the enum, adding a ConnectionStatus value will not compile until a branch is
    // added here. Each background is its status colour at 15% alpha, and the dot and text use the
    // same colour at full strength.
    val (bgColor, textColor, text) = when (status) {
        ConnectionStatus.CONNECTED -> Triple(
            EkhonColors.success.copy(alpha = 0.15f),
            EkhonColors.success,
            stringResource(R.string.connected_to_tv)
        )
        ConnectionStatus.CHECKING -> Triple(
            EkhonColors.warning.copy(alpha = 0.15f),
            EkhonColors.warning,
            stringResource(R.string.checking_connection)
        )
        ConnectionStatus.DISCONNECTED -> Triple(
            EkhonColors.error.copy(alpha = 0.15f),
            EkhonColors.error,
            stringResource(R.string.not_connected)
        )
    }

    // then() adds clickable only for DISCONNECTED, so the banner cannot open settings while
    // connected or checking. Because clickable comes before padding, the tap area also covers the
    // 10dp vertical padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .then(
                if (status == ConnectionStatus.DISCONNECTED)
                    Modifier.clickable(onClick = onTapToPair)
                else Modifier
            )
            .padding(horizontal = PhoneDimens.screenPadding, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // An 8dp circle filled with the text colour acts as the status light. Its colour
            // changes with the branch chosen above.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(textColor)
            )
            Text(
                text = text,
                color = textColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(start = 8.dp)
            )
            // Uses the same DISCONNECTED test as the clickable modifier, so the "tap to pair" hint
            // appears exactly when tapping does something. The hint is drawn at 70% alpha of the
            // status colour.
            if (status == ConnectionStatus.DISCONNECTED) {
                Text(
                    text = " — " + stringResource(R.string.tap_to_pair),
                    color = textColor.copy(alpha = 0.7f),
                    fontSize = 13.sp
                )
            }
        }
    }
}

/**
 * Lays out a cross: Up on top, a Left, OK, Right row, and Down at the bottom. Each arrow sends its
 * lowercase direction word through onDpad unchanged, and OK goes through the separate onOk.
 */
@Composable
private fun DpadControls(
    enabled: Boolean,
    onDpad: (String) -> Unit,
    onOk: () -> Unit
) {
    Box(
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(8.dp)
        ) {
            // Up
            DpadButton(
                icon = Icons.Filled.KeyboardArrowUp,
                contentDescription = "Up",
                enabled = enabled,
                onClick = { onDpad("up") }
            )

            // Left - OK - Right
            Row(
                horizontalArrangement = Arrangement.spacedBy(PhoneDimens.remoteButtonSpacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                DpadButton(
                    icon = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = "Left",
                    enabled = enabled,
                    onClick = { onDpad("left") }
                )

                // The centre key is drawn inline rather than with DpadButton. It uses the primary
                // colour and its own size, dims to 30% alpha when disabled, and keeps white text
                // in both states.
                Box(
                    modifier = Modifier
                        .size(PhoneDimens.dpadCenterSize)
                        .clip(CircleShape)
                        .background(
                            if (enabled) EkhonColors.primary
                            else EkhonColors.primary.copy(alpha = 0.3f)
                        )
                        .clickable(enabled = enabled, onClick = onOk),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "OK",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                DpadButton(
                    icon = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "Right",
                    enabled = enabled,
                    onClick = { onDpad("right") }
                )
            }

            // Down
            DpadButton(
                icon = Icons.Filled.KeyboardArrowDown,
                contentDescription = "Down",
                enabled = enabled,
                onClick = { onDpad("down") }
            )
        }
    }
}

/**
 * Used only for the four arrows. It matches RemoteButton except that its icon is drawn at 28dp
 * instead of 24dp.
 */
@Composable
private fun DpadButton(
    icon: ImageVector,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(PhoneDimens.dpadButtonSize)
            .clip(CircleShape)
            .background(
                if (enabled) EkhonColors.surface
                else EkhonColors.surface.copy(alpha = 0.3f)
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(28.dp),
            tint = if (enabled) EkhonColors.textPrimary else EkhonColors.textDisabled
        )
    }
}

/**
 * Shares DpadButton's size, so the back and play keys line up with the arrow keys. Only the icon
 * size differs.
 */
@Composable
private fun RemoteButton(
    icon: ImageVector,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(PhoneDimens.dpadButtonSize)
            .clip(CircleShape)
            .background(
                if (enabled) EkhonColors.surface
                else EkhonColors.surface.copy(alpha = 0.3f)
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
            tint = if (enabled) EkhonColors.textPrimary else EkhonColors.textDisabled
        )
    }
}

/**
 * The same circular key as RemoteButton but with a 12sp centred label. Any label, including the
 * localized mute text, has to fit inside dpadButtonSize.
 */
@Composable
private fun TextRemoteButton(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(PhoneDimens.dpadButtonSize)
            .clip(CircleShape)
            .background(
                if (enabled) EkhonColors.surface
                else EkhonColors.surface.copy(alpha = 0.3f)
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = if (enabled) EkhonColors.textPrimary else EkhonColors.textDisabled,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * A phone-style 3×4 grid. In the rows list, a space character marks an empty cell, not a key.
 */
@Composable
private fun NumberPad(
    enabled: Boolean,
    onNumber: (Char) -> Unit
) {
    val rows = listOf(
        listOf('1', '2', '3'),
        listOf('4', '5', '6'),
        listOf('7', '8', '9'),
        listOf(' ', '0', ' ')
    )

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(PhoneDimens.remoteButtonSpacing)
    ) {
        for (row in rows) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(PhoneDimens.remoteButtonSpacing),
                verticalAlignment = Alignment.Top
            ) {
                for (digit in row) {
                    // The placeholder takes the same size as a key, so 0 stays under 8 instead of
                    // sliding to the left edge of its row.
                    if (digit == ' ') {
                        Spacer(modifier = Modifier.size(PhoneDimens.numberPadButtonSize))
                    } else {
                        Box(
                            modifier = Modifier
                                .size(PhoneDimens.numberPadButtonSize)
                                .clip(RoundedCornerShape(PhoneDimens.smallCornerRadius))
                                .background(
                                    if (enabled) EkhonColors.surface
                                    else EkhonColors.surface.copy(alpha = 0.3f)
                                )
                                .clickable(enabled = enabled) { onNumber(digit) },
                            contentAlignment = Alignment.Center
                        ) {
                            // The label text turns to the disabled colour along with the dimmed
                            // background when the pad is disabled.
                            Text(
                                text = digit.toString(),
                                color = if (enabled) EkhonColors.textPrimary else EkhonColors.textDisabled,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
