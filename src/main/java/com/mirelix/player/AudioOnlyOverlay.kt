/*
 * Renders a full-screen placeholder for audio-only playback: a circular badge with the channel's
 * logo (or its number), the channel's names, an animated bar waveform and a hint row. Two infinite
 * transitions drive the motion. One scales the logo or number between 1.0 and 1.02, and the one
 * inside AudioWaveform animates seven bars with staggered periods. A null channel still renders
 * the full layout, with empty text where the names and number would go.
 */
package com.mirelix.player

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.components.EkhonColors

/**
 * Audio-only overlay.
 *
 * Shows channel logo/name/waveform visualization.
 * Logo gently breathes.
 */
@Composable
fun AudioOnlyOverlay(
    channel: ChannelEntity?,
    modifier: Modifier = Modifier
) {
    // Gentle breathing animation on logo
    val infiniteTransition = rememberInfiniteTransition(label = "breathe")
    // The scale runs from 1.0 to 1.02 and back, taking 3000 ms each way. It is multiplied into
    // both the logo size and the number's font size, so the 140 dp logo peaks at about 142.8 dp
    // and the 48 sp number at about 48.96 sp.
    val logoScale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.02f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "logoBreathing"
    )

    // Fills the available space with the background color and centres the column both horizontally
    // and vertically.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(EkhonColors.Background),
        contentAlignment = Alignment.Center
    ) {
        // Stacks the badge, the names, the waveform and the hint with 24 dp between each.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Channel logo with gentle breathing
            Box(
                modifier = Modifier
                    .size(160.dp)
                    .clip(CircleShape)
                    .background(EkhonColors.Surface),
                contentAlignment = Alignment.Center
            ) {
                // This branch is taken only when the channel exists and has a logoUrl, which lets
                // channel be used below without a safe call.
                if (channel?.logoUrl != null) {
                    // Even at peak scale, the image stays inside the fixed 160 dp circle with
                    // about 8.6 dp to spare on each side.
                    AsyncImage(
                        model = channel.logoUrl,
                        contentDescription = channel.nameBn ?: channel.name,
                        modifier = Modifier.size((140 * logoScale).dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // Falls back to the channel number. It shows an empty string when the channel
                    // or its number is null.
                    Text(
                        text = channel?.channelNumber?.toString() ?: "",
                        color = EkhonColors.Accent,
                        fontSize = (48 * logoScale).sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Channel name
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // Prefers nameBn and falls back to name. It shows empty text when there is no
                // channel.
                Text(
                    text = channel?.nameBn ?: channel?.name ?: "",
                    color = EkhonColors.TextPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )

                // The secondary line always shows name for a non-null channel, so when nameBn is
                // null the same name appears on both lines.
                if (channel != null) {
                    Text(
                        text = channel.name,
                        color = EkhonColors.TextSecondary,
                        fontSize = 16.sp
                    )
                }
            }


            // Animated waveform visualization
            AudioWaveform()

            // Info hint
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(EkhonColors.Surface)
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Lays out a status dot, a label, a separator and an action hint in one row, 8 dp
                // apart.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An 8 dp dot in the primary color, placed before the label.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(EkhonColors.Primary)
                    )
                    Text(
                        text = "শুধু অডিও মোড",
                        color = EkhonColors.TextSecondary,
                        fontSize = 14.sp
                    )
                    Text(
                        text = "•",
                        color = EkhonColors.TextSecondary,
                        fontSize = 14.sp
                    )
                    // This hint uses the primary color and a medium weight, which sets it apart
                    // from the secondary-colored label before it.
                    Text(
                        text = "ভিডিওতে ফিরতে OK চাপুন",
                        color = EkhonColors.Primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Draws seven rounded bars in a 40 dp row, all driven by one infinite transition. Each bar's
 * height swings between 8 and 32 dp, so the tallest bar still fits the row.
 */
@Composable
private fun AudioWaveform() {
    val infiniteTransition = rememberInfiniteTransition(label = "waveform")

    Row(
        modifier = Modifier.height(40.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each bar takes 500 + index * 80 ms per direction, so bar 0 takes 500 ms and bar 6 takes
        // 980 ms. These unequal periods make the bars drift out of phase. The index also makes
        // each animation label unique.
        repeat(7) { index ->
            val height by infiniteTransition.animateFloat(
                initialValue = 8f,
                targetValue = 32f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = 500 + index * 80,
                        easing = EaseInOut
                    ),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "bar$index"
            )

            // Alpha is 0.4 + (index % 3) * 0.2, which cycles 0.4, 0.6, 0.8 across the bars. For
            // example, index 3 gives 0.4 and index 5 gives 0.8.
            Box(
                modifier = Modifier
                    .width(6.dp)
                    .height(height.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(
                        EkhonColors.Primary.copy(alpha = 0.4f + (index % 3) * 0.2f)
                    )
            )
        }
    }
}
