/*
 * Draws a small "live" indicator: a translucent dark rounded pill holding a pulsing red dot with a
 * soft glow, followed by a short text label. One infinite transition drives two float animations
 * with the same duration and reverse repeat, so the dot's scale and the glow's opacity rise and
 * fall in step. The single useBengali flag picks both the label text and its letter spacing.
 */
package com.mirelix.ui.components

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.ui.animations.TVAnimations
import com.mirelix.ui.theme.EkhonDimens

/**
 * useBengali defaults to true, so callers get the Bengali label unless they pass false. The
 * caller's modifier is applied before the badge's own clip, background and padding, so any sizing
 * it sets wraps the padded pill.
 */
@Composable
fun LiveBadge(
    modifier: Modifier = Modifier,
    useBengali: Boolean = true,
) {
    // Pulsing animation for the "LIVE" dot
    val infiniteTransition = rememberInfiniteTransition(label = "liveBadge")
    
    // Scale swings from 0.8 to 1.2 and back, each leg lasting TVAnimations.liveBadgePulseDuration.
    // The glow's 12dp box uses this value times 1.5, so it is drawn at 14.4dp to 21.6dp. Scaling
    // only changes drawing, not layout, so the Row's layout stays fixed while the dot pulses.
    val dotScale by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = TVAnimations.liveBadgePulseDuration,
                easing = EaseInOut
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "liveDotPulse"
    )
    
    // Uses the same tween and repeat mode as dotScale, so the glow is brightest (alpha 0.7)
    // exactly when the dot is largest (scale 1.2).
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = TVAnimations.liveBadgePulseDuration,
                easing = EaseInOut
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "liveGlowAlpha"
    )
    
    // Clip comes before background so the translucent fill takes the 4dp rounded corners, and
    // padding comes after background so the padding lies inside the filled area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xCC000000))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Pulsing dot with glow effect
        Box(
            contentAlignment = Alignment.Center
        ) {
            // Glow effect behind dot
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .scale(dotScale * 1.5f)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                EkhonColors.LiveRed.copy(alpha = glowAlpha),
                                Color.Transparent
                            )
                        ),
                        shape = CircleShape
                    )
            )
            // Main dot with pulse
            Box(
                modifier = Modifier
                    .size(EkhonDimens.LiveDotSize)
                    .scale(dotScale)
                    .clip(CircleShape)
                    .background(EkhonColors.LiveRed)
            )
        }
        
        // "সরাসরি" or "LIVE" text
        Text(
            text = if (useBengali) "সরাসরি" else "LIVE",
            color = Color.White,
            fontSize = 12.sp,
            letterSpacing = if (useBengali) 0.sp else 1.sp
        )
    }
}
