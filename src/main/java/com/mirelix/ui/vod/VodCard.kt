/*
 * Draws a VOD tile as three layers stacked inside a focusable card: a surface box with the
 * thumbnail cropped to fill it when a URL exists, a vertical gradient from transparent to the
 * background colour, and the title pinned at the bottom start. When staggerDelay is positive the
 * tile starts invisible and appears all at once after that delay, with no animation, so a row of
 * tiles pops in one by one.
 */
package com.mirelix.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.mirelix.data.api.models.VodResponse
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled
import kotlinx.coroutines.delay

/** A 16:9 VOD tile: thumbnail (or plain surface) with the title over a bottom gradient, faded in after `staggerDelay` ms. */
@Composable
fun VodCard(
    item: VodResponse,
    onClick: () -> Unit,
    staggerDelay: Int = 0,
    modifier: Modifier = Modifier,
) {
    // A delay of zero or less starts visible, so such a tile shows on its first frame.
    var visible by remember { mutableStateOf(staggerDelay <= 0) }
    // Keyed on Unit, so this runs once each time the tile enters composition; a later change to
    // staggerDelay does not restart it.
    LaunchedEffect(Unit) {
        if (staggerDelay > 0) delay(staggerDelay.toLong())
        visible = true
    }
    // The caller's modifier comes first, then fill width and 16:9, so with RelatedVodItem's 280 dp
    // width the tile is 280 by 157.5 dp. Alpha 0 hides the tile, but it keeps its place in the
    // layout.
    FocusableCard(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().aspectRatio(16f / 9f).alpha(if (visible) 1f else 0f),
    ) {
        Box(Modifier.fillMaxSize().background(EkhonColors.surface)) {
            // With no URL, only the surface colour shows under the gradient.
            item.thumbnailUrl?.let {
                AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // Drawn after the image, so the bottom of the tile darkens to 85% of the background
            // colour behind the title.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(Color.Transparent, EkhonColors.background.copy(alpha = 0.85f)))
                )
            )
            // Uses titleBn when non-null, else title; text past two lines ends in an ellipsis.
            Text(
                text = item.titleBn ?: item.title,
                color = EkhonColors.textPrimary,
                style = EkhonTypography.bodyLarge.scaled(),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.align(Alignment.BottomStart).padding(EkhonDimens.innerPadding),
            )
        }
    }
}
