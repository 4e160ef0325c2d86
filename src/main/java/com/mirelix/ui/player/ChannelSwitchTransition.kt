/*
 * Shows a short banner with the new channel's number and names each time the channel or switch
 * direction changes, then hides it and calls the caller back. A keyed effect drives a local
 * visibility flag through a timed sequence: show, hold, hide, wait for the exit fade, then notify.
 * The switch direction picks the entry motion, and the banner sets the number beside two name
 * lines.
 */
package com.mirelix.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.components.EkhonColors

import kotlinx.coroutines.delay

/**
 * Animated overlay showing the new channel info when switching.
 * Uses AnimatedVisibility with a fade combined with a slide or scale effect.
 */
@Composable
fun ChannelSwitchTransition(
    channel: ChannelEntity?,
    direction: PlayerViewModel.ChannelSwitchDirection?,
    onAnimationComplete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts hidden, so nothing is shown until the effect below has run with a non-null channel
    // and direction.
    var isVisible by remember { mutableStateOf(false) }

    // A new channel or direction cancels the running sequence and starts again, so the hold
    // restarts and the interrupted switch never reaches onAnimationComplete.
    LaunchedEffect(channel, direction) {
        // When either value is null nothing runs, and the flag keeps whatever value it had.
        if (channel != null && direction != null) {
            isVisible = true
            // The banner stays fully shown for 1.5 seconds after entering.
            delay(1500L)
            isVisible = false
            // This 200 ms matches the 200 ms exit fade, so the callback fires only once the banner
            // has faded out.
            delay(200L)
            onAnimationComplete()
        }
    }

    // The channel must also be non-null, so a null channel hides the banner even while the flag is
    // true.
    AnimatedVisibility(
        visible = isVisible && channel != null,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(100)) +
                when (direction) {
                    // Starts one full banner height above its place, so a 120-pixel-tall banner
                    // slides down from y = -120.
                    PlayerViewModel.ChannelSwitchDirection.UP -> slideInVertically(
                        initialOffsetY = { -it },
                        animationSpec = tween(200, easing = FastOutSlowInEasing)
                    )
                    // Starts one banner height below its place and slides up.
                    PlayerViewModel.ChannelSwitchDirection.DOWN -> slideInVertically(
                        initialOffsetY = { it },
                        animationSpec = tween(200, easing = FastOutSlowInEasing)
                    )
                    else -> scaleIn(initialScale = 0.9f, animationSpec = tween(200))
                },
        exit = fadeOut(animationSpec = tween(200))
    ) {
        // Guards against a null channel while the content is still composed during the exit fade.
        channel?.let { ch ->
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(EkhonColors.overlayDark)
                    .padding(horizontal = 48.dp, vertical = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = ch.channelNumber.toString(),
                        color = EkhonColors.accent,
                        fontSize = 72.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Column {
                        // Uses name when nameBn is null, so both lines can show the same text.
                        Text(
                            text = ch.nameBn ?: ch.name,
                            color = EkhonColors.textPrimary,
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Text(
                            text = ch.name,
                            color = EkhonColors.textSecondary,
                            fontSize = 20.sp
                        )
                    }
                }
            }
        }
    }
}
