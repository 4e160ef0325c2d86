/*
 * Draws a TV card that grows, lifts and glows while it holds focus. One focus flag, set from the
 * inner CompactCard's focus callback, drives four animated values: scale, border alpha, shadow
 * elevation and glow alpha. The outer Box applies the scale and tinted shadow to the whole card
 * and can draw an accent strip, then hosts the CompactCard, which renders the caller's content as
 * its image. Callers may attach a FocusRequester, a test tag and a focus listener to the inner
 * card.
 */
package com.mirelix.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.CompactCard

import com.mirelix.ui.animations.TVAnimations
import com.mirelix.ui.theme.EkhonDimens

/**
 * Focusable card with glow and scale effects.
 */
@Composable
fun FocusableCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String? = null,
    focusRequester: FocusRequester? = null,
    onFocusChange: (Boolean) -> Unit = {},
    categoryAccentColor: Color? = null,
    content: @Composable () -> Unit
) {
    // Single source of truth for every focus animation below; it is written only by the inner
    // card's onFocusChanged.
    var isFocused by remember { mutableStateOf(false) }

    // Uses a spring rather than a fixed tween, so the scale settles by physics while the other
    // three values run on timed tweens.
    val cardScale by animateFloatAsState(
        targetValue = if (isFocused) TVAnimations.CARD_SCALE_FOCUSED else TVAnimations.CARD_SCALE_DEFAULT,
        animationSpec = TVAnimations.focusSpring,
        label = "cardScale"
    )

    // Fades from 0 to 1 over 200 ms; it only feeds the focusedBorder, so it controls how the
    // border appears on focus.
    val borderAlpha by animateFloatAsState(
        targetValue = if (isFocused) 1f else 0f,
        animationSpec = tween(200),
        label = "borderAlpha"
    )

    // Elevation runs 2 dp to 16 dp on the same 200 ms as the border, so lift and border finish
    // together, while the glow ends 50 ms later.
    val elevation by animateDpAsState(
        targetValue = if (isFocused) 16.dp else 2.dp,
        animationSpec = tween(200),
        label = "cardElevation"
    )

    // Tints the shadow colours below; at 0 the shadow keeps its elevation but carries no accent
    // colour.
    val glowAlpha by animateFloatAsState(
        targetValue = if (isFocused) 0.4f else 0f,
        animationSpec = tween(250),
        label = "glowAlpha"
    )

    // One shape shared by the shadow, card and border so all three outlines line up.
    val cardShape = RoundedCornerShape(EkhonDimens.cornerRadius)

    // The caller's modifier comes first, so its size and padding apply before the scale and
    // shadow.
    Box(
        modifier = modifier
            .graphicsLayer {
                // Scaling in the graphics layer leaves the measured size unchanged, so neighbours
                // do not move and the focused card may overlap them.
                scaleX = cardScale
                scaleY = cardScale
            }
            .shadow(
                elevation = elevation,
                shape = cardShape,
                ambientColor = EkhonColors.accent.copy(alpha = glowAlpha),
                spotColor = EkhonColors.accent.copy(alpha = glowAlpha)
            )
    ) {
        // Category accent header (subtle colored strip on top)
        if (categoryAccentColor != null) {
            // Box stacks children in order, so the CompactCard below is drawn over this strip at
            // the same top-start position.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(EkhonDimens.categoryAccentHeight)
                    .background(
                        categoryAccentColor,
                        RoundedCornerShape(
                            topStart = EkhonDimens.cornerRadius,
                            topEnd = EkhonDimens.cornerRadius
                        )
                    )
            )
        }

        // Card with TV Material
        CompactCard(
            onClick = onClick,
            image = { content() },
            title = {},
            modifier = Modifier
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
                .onFocusChanged { 
                    // The local flag is updated before the caller is notified, so the animations
                    // and the callback react to the same focus event.
                    isFocused = it.isFocused
                    onFocusChange(it.isFocused) 
                },
            shape = CardDefaults.shape(shape = cardShape),
            border = CardDefaults.border(
                focusedBorder = Border(
                    border = BorderStroke(
                        width = EkhonDimens.focusBorderWidth,
                        color = EkhonColors.accent.copy(alpha = borderAlpha)
                    ),
                    shape = cardShape
                )
            )
        )
    }
}
