/*
 * Draws a full-screen loading view with a centred logo that slowly grows and shrinks, three dots
 * that pulse in turn, and an optional message below them. One infinite transition drives all four
 * animated values. On each frame LoadingScreen reads those values into its layout and passes each
 * dot's alpha to the private LoadingDot, which only paints a circle at the alpha it is given.
 */
package com.mirelix.ui.components

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

@Composable
fun LoadingScreen(
    message: String = "",
    modifier: Modifier = Modifier,
) {
    // Every animated value below comes from this one remembered transition, so all of them keep
    // running for as long as the screen stays in composition.
    val infiniteTransition = rememberInfiniteTransition(label = "loading")

    // Breathing animation for logo
    val logoScale by infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "logoBreathing",
    )

    // Dot animations
    val dotAlpha1 by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot1",
    )
    // The arguments are duration 600 ms and delay 200 ms, so this dot starts its rise 200 ms after
    // the first one. Each dot swings from 0.3 to 1 over 600 ms and then back again.
    val dotAlpha2 by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, 200, LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot2",
    )
    // The 400 ms delay puts this dot a further 200 ms behind the second, so the brightness appears
    // to travel left to right across the row.
    val dotAlpha3 by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, 400, LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot3",
    )

    // The radial gradient is centred on the box and runs from surfaceVariant in the middle out to
    // background at the edges.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        EkhonColors.surfaceVariant,
                        EkhonColors.background,
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // The scale swings between 0.95 and 1.05, taking 1000 ms each way, so one full
            // grow-and-shrink cycle takes 2 seconds. Scaling changes only how the logo is drawn,
            // not its measured size, so the spacing of the column stays fixed.
            AppLogo(
                modifier = Modifier.scale(logoScale),
                size = AppLogoSize.Large,
            )

            // Loading dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                LoadingDot(dotAlpha1)
                LoadingDot(dotAlpha2)
                LoadingDot(dotAlpha3)
            }

            // An empty or whitespace-only message, including the default, shows no text, which
            // leaves only the logo and the dots.
            if (message.isNotBlank()) {
                Text(
                    text = message,
                    color = EkhonColors.textSecondary,
                    style = EkhonTypography.titleMedium.scaled(),
                )
            }
        }
    }
}

@Composable
private fun LoadingDot(alpha: Float) {
    // This draws a 10 dp circle in the accent colour, with its opacity taken from the caller's
    // animated alpha.
    Box(
        modifier = Modifier
            .size(10.dp)
            .background(
                color = EkhonColors.accent.copy(alpha = alpha),
                shape = CircleShape,
            ),
    )
}
