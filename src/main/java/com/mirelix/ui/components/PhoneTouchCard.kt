/*
 * Wraps caller content in a tappable card whose press state drives an animated shrink. One
 * interaction source is shared by the click handler and the press reader, so touching the card
 * both fires the ripple and lowers the scale target. The scale is applied in a graphics layer
 * ahead of the shadow, clip and background. An optional coloured strip is drawn along the top
 * before the content.
 */
package com.mirelix.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.mirelix.ui.theme.EkhonDimens

/**
 * Tap-to-play card for touch devices.
 *
 * Rounded outer shape (see [EkhonDimens.cornerRadius]) with an optional category-accent
 * strip along the top. Clicking invokes [onClick], and the card scales down slightly
 * while pressed.
 */
@Composable
fun PhoneTouchCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    categoryAccentColor: Color? = null,
    content: @Composable () -> Unit,
) {
    // The click modifier must receive this same source, or isPressed would never change; remember
    // keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Eases toward 0.96 while pressed and back to 1 on release over 100 ms, so a 200 dp card
    // appears 192 dp wide at full press.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.96f else 1f,
        animationSpec = tween(durationMillis = 100),
        label = "phoneCardScale",
    )
    val cardShape = RoundedCornerShape(EkhonDimens.cornerRadius)

    Box(
        modifier = modifier
            .graphicsLayer {
                // Layer scaling leaves the measured size unchanged, so neighbouring layout does
                // not shift while the card shrinks.
                scaleX = scale
                scaleY = scale
            }
            .shadow(elevation = 4.dp, shape = cardShape)
            .clip(cardShape)
            .background(EkhonColors.cardBackground)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = EkhonColors.accent),
                onClick = onClick,
            ),
    ) {
        if (categoryAccentColor != null) {
            // Only the top corners are rounded, matching the clipped card outline.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(EkhonDimens.categoryAccentHeight)
                    .background(
                        categoryAccentColor,
                        RoundedCornerShape(
                            topStart = EkhonDimens.cornerRadius,
                            topEnd = EkhonDimens.cornerRadius,
                        )
                    )
            )
        }
        // Box stacks its children, so the content overlaps the strip rather than being placed
        // below it.
        content()
    }
}
