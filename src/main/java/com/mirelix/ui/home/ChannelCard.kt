/*
 * Renders one channel tile for the home screen: a fixed-size focusable card that fades in and
 * slides in from the right after an optional delay. Inside, it stacks the channel logo or a large
 * channel number, a bottom darkening gradient, a number badge when a logo exists, a live badge,
 * and two name lines. One visibility flag drives both entrance animations, and their values are
 * applied in the card's graphics layer.
 */
package com.mirelix.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.LiveBadge
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled
import kotlinx.coroutines.delay

/**
 * staggerDelay is in milliseconds; giving neighbouring cards rising values such as 0, 50 and 100
 * makes a row appear one card after another.
 */
@Composable
fun ChannelCard(
    channel: ChannelEntity,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    staggerDelay: Int = 0,
) {
    // The start value decides whether an entrance runs at all: with staggerDelay 0 the card starts
    // visible, at alpha 1 and offset 0, so nothing animates. Because remember has no key, a later
    // change to staggerDelay does not reset this flag.
    var visible by remember { mutableStateOf(staggerDelay == 0) }

    // Both animations last 150 ms and follow the same flag, so the fade and the slide finish
    // together.
    val cardAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 150),
        label = "cardAlpha",
    )
    // translationX is in pixels, so a hidden card sits 40 px to the right and slides left into
    // place.
    val cardOffsetX by animateFloatAsState(
        targetValue = if (visible) 0f else 40f,
        animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
        label = "cardOffsetX",
    )

    // Keyed on Unit, so it runs once each time the card enters composition. With staggerDelay 250
    // it waits 250 ms, then flips the flag, starting both 150 ms animations. A negative or zero
    // delay skips the wait.
    LaunchedEffect(Unit) {
        if (staggerDelay > 0) delay(staggerDelay.toLong())
        visible = true
    }

    val categoryColor = EkhonColors.categoryColor(channel.category)

    FocusableCard(
        onClick = onClick,
        modifier = modifier
            .width(EkhonDimens.channelCardWidth)
            .height(EkhonDimens.channelCardHeight)
            .graphicsLayer {
                // The animated values are read inside the graphicsLayer block, so each frame
                // updates only the layer and does not recompose the card's content.
                translationX = cardOffsetX
                alpha = cardAlpha
            },
        categoryAccentColor = categoryColor,
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Background logo or solid color
            if (!channel.logoUrl.isNullOrBlank()) {
                // Crop fills the whole card and trims logo edges to keep its aspect ratio;
                // crossfade fades the image in once it loads.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(channel.logoUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = channel.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Solid background with large channel number
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(EkhonColors.surface),
                    contentAlignment = Alignment.Center,
                ) {
                    // The number appears here only when there is no logo; the badge further down
                    // covers the logo case, so it is never drawn twice.
                    Text(
                        text = "${channel.channelNumber}",
                        style = EkhonTypography.displayLarge.scaled(),
                        color = EkhonColors.accent.copy(alpha = 0.6f),
                    )
                }
            }

            // Dark overlay gradient at bottom
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Transparent,
                                EkhonColors.background.copy(alpha = 0.85f),
                            )
                        )
                    )
            )

            // Channel number badge (top-left); without a logo the number is already shown in background
            if (!channel.logoUrl.isNullOrBlank()) {
                Text(
                    text = "${channel.channelNumber}",
                    style = EkhonTypography.headlineLarge.scaled(),
                    color = EkhonColors.accent,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(EkhonDimens.innerPadding),
                )
            }

            // Live badge (top-right)
            if (channel.isActive) {
                LiveBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(EkhonDimens.smallSpacing)
                )
            }

            // Channel name at bottom
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(EkhonDimens.innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only a null nameBn falls back to name. An empty nameBn is shown as is, and with
                // a null nameBn both lines show the same text.
                Text(
                    text = channel.nameBn ?: channel.name,
                    style = EkhonTypography.bodyLarge.scaled(),
                    color = EkhonColors.textPrimary,
                    maxLines = 1,
                )
                // Both lines are capped at one line, so long names are cut rather than pushing the
                // card's layout.
                Text(
                    text = channel.name,
                    style = EkhonTypography.bodySmall.scaled(),
                    color = EkhonColors.textSecondary,
                    maxLines = 1,
                )
            }
        }
    }
}
