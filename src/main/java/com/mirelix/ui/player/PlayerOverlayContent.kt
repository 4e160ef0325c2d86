/*
 * Draws the player overlay as one full-screen Box whose children stack in declaration order: a
 * bottom gradient, the channel banner with transport buttons, the demo pill at top left, the sleep
 * pill at top right and the failure panel in the centre. Everything is driven by parameters: the
 * function holds no state and only forwards clicks to the given callbacks. The caller owns both
 * FocusRequesters and may request focus through each one only while its card is composed. The
 * primary one needs a non-null channel, and the recovery one needs FAILED. The demo and sleep
 * pills do not depend on channel.
 */
package com.mirelix.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.player.DemoTimer.DemoState
import com.mirelix.player.LivePlaybackRecovery.RecoveryState
import com.mirelix.sleeptimer.SleepTimerManager.TimerState
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.LiveBadge

/**
 * Overlay content shown over the player: channel banner, transport buttons,
 * demo and sleep timer indicators and the failed-playback message.
 */
@Composable
internal fun PlayerOverlayContent(channel : ChannelEntity?, demoState : DemoState, sleepTimerState : TimerState, recoveryState : RecoveryState, retryAttempt : Int, currentProgramme : String?, onTogglePlayPause : () -> Unit, primaryActionFocusRequester: FocusRequester,
onToggleFavourite : () -> Unit, onToggleAudioOnly : () -> Unit, onSleepTimerClick : () -> Unit, isPlaying : Boolean, isFavourite : Boolean, isAudioOnly : Boolean, sleepTimerMinutes : Int, onChannelUp : () -> Unit, recoveryActionFocusRequester: FocusRequester,
onBack : () -> Unit) {
    // Main overlay container
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Bottom controls with gradient background
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            EkhonColors.overlayDark
                        )
                    )
                )
        )

        // Channel banner and transport buttons
        if (channel != null) {
            // Rendered only when a channel is set, so primaryActionFocusRequester is attached to
            // the play/pause card only while channel is non-null. The Column sits at the bottom
            // over the gradient, which is drawn first and so stays behind it.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Channel banner (number, names, badges)
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(EkhonColors.frostedGlass)
                        .padding(24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Channel number
                    Text(
                        text = channel.channelNumber.toString(),
                        color = EkhonColors.accent,
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // With a weighted child, the banner Row takes the full width the outer Column
                    // allows. This column gets whatever width is left after the channel number
                    // and, when shown, the recovery indicator, so a long name is held between them
                    // instead of pushing the indicator off the banner.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The Bangla-or-English name and the LIVE badge share one line, 12 dp
                        // apart and centred vertically on each other, so the badge moves with the
                        // length of the name.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Falls back to the English name only when nameBn is null; an empty
                            // nameBn is shown as it is.
                            Text(
                                text = channel.nameBn ?: channel.name,
                                color = EkhonColors.textPrimary,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.SemiBold
                            )

                            // LIVE badge
                            LiveBadge()
                        }

                        // Always shown, so when nameBn is null the same name appears on both
                        // lines.
                        Text(
                            text = channel.name, // English name
                            color = EkhonColors.textSecondary,
                            fontSize = 16.sp
                        )

                        // Show current programme
                        if (!currentProgramme.isNullOrBlank()) {
                            // isNullOrBlank lets currentProgramme smart-cast to non-null here;
                            // blank values are hidden rather than leaving an empty line.
                            Text(
                                text = currentProgramme,
                                color = EkhonColors.accent,
                                fontSize = 14.sp
                            )
                        }
                    }

                    // Recovery status indicator
                    if (recoveryState != RecoveryState.PLAYING) {
                        // Shown for every state except PLAYING, including FAILED, so a failed
                        // channel shows both this indicator and the centred message.
                        RecoveryStatusIndicator(recoveryState, retryAttempt)
                    }
                }

                // The outer Column uses Arrangement.Top with no spacing, so this Spacer alone
                // makes the 12 dp gap between the frosted banner and the row of buttons.
                Spacer(modifier = Modifier.height(12.dp))

                // Transport buttons - positioned beneath channel banner
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Play/pause
                    FocusableCard(
                        onClick = onTogglePlayPause,
                        testTag = "player_overlay_play_pause_button",
                        focusRequester = primaryActionFocusRequester
                    ) {
                        // isPlaying is passed through unchanged, and PlayerOverlayPlayPause
                        // decides what the card draws for each value. The card toggles nothing
                        // itself, so the icon changes only when the caller recomposes with a new
                        // isPlaying after handling onTogglePlayPause.
                        PlayerOverlayPlayPause(isPlaying = isPlaying)
                    }

                    // Favourite toggle
                    FocusableCard(
                        onClick = onToggleFavourite,
                        testTag = "player_overlay_favourite_button"
                    ) {
                        // Shows whatever isFavourite the caller passes. Clicking only calls
                        // onToggleFavourite, so the displayed state lags until the caller supplies
                        // the updated value.
                        PlayerOverlayFavourite(isFavourite = isFavourite)
                    }

                    // Audio-only toggle
                    FocusableCard(
                        onClick = onToggleAudioOnly,
                        testTag = "player_overlay_audio_only_button"
                    ) {
                        // Same pattern as the favourite card: isAudioOnly is display input only,
                        // and the switch itself happens in onToggleAudioOnly on the caller's side.
                        PlayerOverlayAudio(isAudioOnly = isAudioOnly)
                    }

                    // Sleep timer
                    val sleepTimerActive = sleepTimerState != TimerState.INACTIVE &&
                        sleepTimerState != TimerState.EXPIRED
                    // Active means any state except INACTIVE and EXPIRED, a wider test than the
                    // top-right indicator, which shows only for RUNNING or WARNING.
                    FocusableCard(
                        onClick = onSleepTimerClick,
                        testTag = "player_overlay_sleep_timer_button"
                    ) {
                        // Minutes are passed even when inactive; the button content decides
                        // whether to use them.
                        SleepTimerLabel(
                            isTimerActive = sleepTimerActive,
                            sleepTimerMinutes = sleepTimerMinutes
                        )
                    }
                }
            }
        }

        // Demo timer indicator (top-left)
        if (demoState is DemoState.Active) {
            // The first padding is an outer margin and the second is inner spacing inside the
            // clipped pill; swapping their order relative to clip changes which one gets the
            // background.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(24.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(EkhonColors.warning.copy(alpha = 0.85f))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // demoState is smart-cast to DemoState.Active here, which is what makes
                // minutesRemaining readable.
                Text(
                    text = "ডেমো: ${demoState.minutesRemaining} মিনিট বাকি",
                    color = EkhonColors.background,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // Sleep timer indicator (top-right)
        if (sleepTimerState == TimerState.RUNNING || sleepTimerState == TimerState.WARNING) {
            // In WARNING the pill turns to the warning colour and the text switches to the
            // background colour so it stays readable on it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(24.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        if (sleepTimerState == TimerState.WARNING)
                            EkhonColors.warning.copy(alpha = 0.9f)
                        else
                            EkhonColors.surface.copy(alpha = 0.8f)
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Minutes are shown as a raw integer, e.g. 15 becomes "🌙 15m".
                Text(
                    text = "🌙 ${sleepTimerMinutes}m",
                    color = if (sleepTimerState == TimerState.WARNING)
                        EkhonColors.background
                    else
                        EkhonColors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // Failed state message (center)
        if (recoveryState == RecoveryState.FAILED) {
            // Depends only on recoveryState, not on channel, so it shows even when no banner is
            // drawn. It is the last child of the Box, so it draws above the banner and indicators.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(16.dp))
                    .background(EkhonColors.frostedGlass)
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                // The two message lines and the button row stack 16 dp apart and are centred
                // horizontally inside the frosted panel, whose 32 dp padding sits inside the
                // rounded clip.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The headline of the panel, at 24 sp the largest text in it, drawn in
                    // textPrimary.
                    Text(
                        text = "চ্যানেল সাময়িকভাবে অনুপলব্ধ",
                        color = EkhonColors.textPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The secondary line sits under the headline in textSecondary at 16 sp and
                    // points to the two buttons below.
                    Text(
                        text = "অন্য চ্যানেল দেখুন বা ফিরে যান",
                        color = EkhonColors.textSecondary,
                        fontSize = 16.sp
                    )
                    // The two ways out of a failed channel sit side by side, 12 dp apart: the next
                    // channel through onChannelUp, or leaving the player through onBack.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // recoveryActionFocusRequester is attached only while recoveryState is
                        // FAILED, so focus requests through it must follow that state.
                        FocusableCard(
                            onClick = onChannelUp,
                            testTag = "player_overlay_recovery_next_button",
                            focusRequester = recoveryActionFocusRequester
                        ) {
                            // The card's click, not this label, triggers onChannelUp, and the
                            // arrow in the label only marks direction.
                            Text("পরবর্তী →")
                        }
                        // No focusRequester here, so initial focus in the failed message can only
                        // be moved to the next-channel card.
                        FocusableCard(
                            onClick = onBack,
                            testTag = "player_overlay_recovery_back_button"
                        ) {
                            // Calls the same onBack that the caller passes in, and the overlay
                            // pops nothing by itself.
                            Text("← ফিরে যান")
                        }
                    }
                }
            }
        }
    }
}
