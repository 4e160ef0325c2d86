/*
 * Shows a full-screen splash that fades and scales in a logo with two captions, then calls a
 * completion callback. One boolean state flips to true once, on first composition. Two float
 * animations derive scale and alpha from it, and the text modifiers read those animated values.
 * The callback fires 800 ms after the flip, whether or not the 400 ms animations are done.
 */
package com.mirelix.ui.components

import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Starting at false makes the first frame render at scale 0.8 and alpha 0, so the animations
    // have a starting point to move from.
    var logoVisible by remember { mutableStateOf(false) }

    // EaseOutBack overshoots past 1 before settling, so the logo briefly grows beyond full size.
    val logoScale by animateFloatAsState(
        targetValue = if (logoVisible) 1f else 0.8f,
        animationSpec = tween(durationMillis = 400, easing = EaseOutBack),
        label = "splashLogoScale"
    )
    val logoAlpha by animateFloatAsState(
        targetValue = if (logoVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 400),
        label = "splashLogoAlpha"
    )

    // The Unit key runs this once per entry into composition. If the screen leaves composition
    // within 800 ms, the coroutine is cancelled and onFinished is never called.
    LaunchedEffect(Unit) {
        logoVisible = true
        // The 400 ms animations finish partway through this wait, so the fully shown logo holds
        // for about 400 ms more.
        delay(800)
        onFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
        contentAlignment = Alignment.Center
    ) {
        // A radial tint, centred on this box by default, fades from primary at 8% alpha to
        // transparent over a 600 px radius.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            EkhonColors.primary.copy(alpha = 0.08f),
                            Color.Transparent
                        ),
                        radius = 600f
                    ),
                    alpha = 1f
                )
        )

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "\u09AC\u09BE\u09AC\u09BE\u099F\u09BF\u09AD\u09BF",
                color = EkhonColors.primary,
                fontSize = 64.sp,
                modifier = Modifier
                    .scale(logoScale)
                    .alpha(logoAlpha)
            )
            // This caption fades in but does not scale.
            Text(
                text = "BabaTV",
                color = EkhonColors.textSecondary,
                fontSize = 20.sp,
                modifier = Modifier.alpha(logoAlpha)
            )
            // This adds to the 16 dp spacedBy gaps, giving 16 + 8 + 16 = 40 dp between the second
            // and third texts.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "\u09AC\u09BE\u0982\u09B2\u09BE\u09A6\u09C7\u09B6\u09C7\u09B0 \u099F\u09C7\u09B2\u09BF\u09AD\u09BF\u09B6\u09A8, \u098F\u0996\u09A8\u0987\u0964",
                color = EkhonColors.accent,
                fontSize = 22.sp,
                modifier = Modifier.alpha(logoAlpha)
            )
        }
    }
}
