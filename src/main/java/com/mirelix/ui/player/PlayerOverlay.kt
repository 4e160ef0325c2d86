/*
 * Shows a TV player overlay on top of playback, sliding it in and out with isVisible, asking the
 * caller to hide it after a timeout, and moving focus to the right control each time it appears.
 * PlayerOverlay creates two focus requesters and passes them, along with all state and callbacks,
 * to PlayerOverlayContent. Two effects drive the timeout and the focus. RecoveryStatusIndicator
 * turns a recovery state into a small coloured dot and label, and draws nothing for states it does
 * not list. While recovery is FAILED the timeout is skipped, so the failure stays on screen.
 */
package com.mirelix.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.player.DemoTimer
import com.mirelix.player.LivePlaybackRecovery
import com.mirelix.sleeptimer.SleepTimerManager
import com.mirelix.ui.animations.TVAnimations
import com.mirelix.ui.components.EkhonColors
import kotlinx.coroutines.delay

@Composable
fun PlayerOverlay(
    channel: ChannelEntity?,
    isVisible: Boolean,
    recoveryState: LivePlaybackRecovery.RecoveryState,
    retryAttempt: Int,
    isPlaying: Boolean = true,
    isFavourite: Boolean = false,
    isAudioOnly: Boolean = false,
    sleepTimerState: SleepTimerManager.TimerState = SleepTimerManager.TimerState.INACTIVE,
    sleepTimerMinutes: Int = 0,
    autoHideSeconds: Int = 5,
    demoState: DemoTimer.DemoState = DemoTimer.DemoState.Inactive,
    currentProgramme: String? = null,
    onDismiss: () -> Unit,
    onTogglePlayPause: () -> Unit = {},
    onToggleFavourite: () -> Unit = {},
    onToggleAudioOnly: () -> Unit = {},
    onSleepTimerClick: () -> Unit = {},
    onChannelUp: () -> Unit = {},
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // remember keeps the same requester across recompositions, so the focus effect below targets
    // the node the content attached it to.
    val primaryActionFocusRequester = remember { FocusRequester() }
    val recoveryActionFocusRequester = remember { FocusRequester() }

    // Auto-hide logic
    LaunchedEffect(isVisible, autoHideSeconds, recoveryState) {
        // Negative timeouts also fail the > 0 check and never hide; a FAILED state keeps the
        // overlay up so the recovery action stays reachable.
        if (isVisible && autoHideSeconds > 0 && recoveryState != LivePlaybackRecovery.RecoveryState.FAILED) {
            // Any change to visibility, the timeout or the recovery state cancels the pending wait
            // and starts it again. With the default 5 seconds this waits 5000 ms. The Long
            // multiply cannot overflow Int; zero (Settings' "Off") never hides.
            delay(autoHideSeconds * 1000L)
            // Runs only if the wait finished without being cancelled; the overlay does not hide
            // itself, it relies on the caller setting isVisible to false.
            onDismiss()
        }
    }

    // Keyed on recovery state too, so a switch to FAILED while the overlay is shown moves focus to
    // the recovery action.
    LaunchedEffect(isVisible, recoveryState) {
        if (!isVisible) return@LaunchedEffect

        // requestFocus throws if the requester is not yet attached to a focusable node; the catch
        // swallows that and leaves focus unchanged.
        try {
            if (recoveryState == LivePlaybackRecovery.RecoveryState.FAILED) {
                recoveryActionFocusRequester.requestFocus()
            } else {
                primaryActionFocusRequester.requestFocus()
            }
        } catch (e: Exception) {
        }
    }

    // Content stays composed during the exit animation, so the focus requesters remain attached
    // until it ends.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = TVAnimations.playerOverlayEnter(),
        exit = TVAnimations.playerOverlayExit(),
    ) {
        PlayerOverlayContent(
            channel = channel,
            demoState = demoState,
            sleepTimerState = sleepTimerState,
            recoveryState = recoveryState,
            retryAttempt = retryAttempt,
            currentProgramme = currentProgramme,
            onTogglePlayPause = onTogglePlayPause,
            primaryActionFocusRequester = primaryActionFocusRequester,
            onToggleFavourite = onToggleFavourite,
            onToggleAudioOnly = onToggleAudioOnly,
            onSleepTimerClick = onSleepTimerClick,
            isPlaying = isPlaying,
            isFavourite = isFavourite,
            isAudioOnly = isAudioOnly,
            sleepTimerMinutes = sleepTimerMinutes,
            onChannelUp = onChannelUp,
            recoveryActionFocusRequester = recoveryActionFocusRequester,
            onBack = onBack,
        )
    }
}

/**
 * Draws a pill with a coloured dot and label for retrying, either fallback, or failure, and
 * nothing for any other state.
 */
@Composable
internal fun RecoveryStatusIndicator(
    state: LivePlaybackRecovery.RecoveryState,
    retryAttempt: Int,
) {
    // Warning colour for retrying and last-good fallback, info for the intent fallback, and error
    // for failure.
    val (text, color) = when (state) {
        // The attempt count is shown over a fixed 5, so a retryAttempt of 2 renders as 2/5.
        LivePlaybackRecovery.RecoveryState.RETRYING ->
            "\u09aa\u09c1\u09a8\u09b0\u09be\u09af\u09bc \u099a\u09c7\u09b7\u09cd\u099f\u09be $retryAttempt/5" to EkhonColors.warning

        LivePlaybackRecovery.RecoveryState.FALLBACK_LAST_GOOD ->
            "বিকল্প সূত্র…" to EkhonColors.warning

        LivePlaybackRecovery.RecoveryState.FALLBACK_INTENT ->
            "ইউটিউবে চালু হচ্ছে…" to EkhonColors.info

        LivePlaybackRecovery.RecoveryState.FAILED ->
            "অনুপলব্ধ" to EkhonColors.error

        else -> return
    }

    // Clip comes before background so the fill gets rounded corners, and padding comes after it so
    // the space sits inside the coloured area.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(EkhonColors.surface)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 8 dp dot uses the same colour as the label text.
        Box(
            modifier = Modifier.size(8.dp).clip(CircleShape).background(color),
        )
        Text(text = text, color = color, fontSize = 14.sp)
    }
}
