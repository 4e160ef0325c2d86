/*
 * Draws an animated diagonal gradient band over a composable's content while isLoading is true.
 * Through composed, each use gets its own infinite transition. That transition moves translateX
 * linearly from -300 to 1000 pixels over TVAnimations.cardShimmerDuration and restarts at -300
 * every cycle. The gradient is drawn after the content, so it sits on top of it.
 */
package com.mirelix.ui.animations

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

fun Modifier.shimmerEffect(
    isLoading: Boolean = true,
    baseColor: Color = Color(0xFF16213E),
    highlightColor: Color = Color(0xFF1F2B47)
): Modifier = composed {
    // Returning the receiver unchanged means no transition is remembered and no draw step is added
    // when loading has finished.
    if (!isLoading) return@composed this

    val transition = rememberInfiniteTransition(label = "shimmer")
    val translateX by transition.animateFloat(
        initialValue = -300f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(TVAnimations.cardShimmerDuration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerTranslateX"
    )

    this.drawWithContent {
        drawContent()
        // The band runs diagonally from x = translateX at the top to translateX + 300 at the
        // bottom. For example, at translateX = 0 it spans 0 to 300 pixels. Areas outside the
        // endpoints clamp to baseColor.
        val brush = Brush.linearGradient(
            colors = listOf(baseColor, highlightColor, baseColor),
            start = Offset(translateX, 0f),
            end = Offset(translateX + 300f, size.height)
        )
        // The rectangle fills the whole node, and the default colours are fully opaque, so by
        // default the content underneath is hidden while loading.
        drawRect(brush = brush, topLeft = Offset.Zero, size = size)
    }
}
