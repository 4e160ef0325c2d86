/*
 * Renders the detail page for one video-on-demand item in a TV Compose UI, driven by the
 * detailState and watchLaterAdded flows of VodViewModel. Whenever vodId changes, it asks the view
 * model to load that item and to reset the watch-later state. It then shows a loading screen, an
 * error message or the full page, depending on the collected state. The full page layers a cropped
 * backdrop and gradient under an info column that slides up and fades in, with play and
 * watch-later actions and a row of related items. Three private helpers turn a duration in seconds
 * and a type key into display text and a tag color.
 */
package com.mirelix.ui.vod

import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.mirelix.data.api.models.VodResponse
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.LoadingScreen

@Composable
fun VodDetailScreen(
    vodId: String,
    onPlay: (String) -> Unit,
    onRelatedClick: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: VodViewModel = hiltViewModel()
) {
    // Both flows are collected as Compose state, so any new value the view model emits recomposes
    // this screen.
    val state by viewModel.detailState.collectAsState()
    val watchLaterAdded by viewModel.watchLaterAdded.collectAsState()

    // Keyed on vodId, so navigating to another id (for example through onRelatedClick) cancels
    // this effect and loads the new item, while ordinary recompositions do not reload.
    LaunchedEffect(vodId) { viewModel.loadDetail(vodId) }
    // Also keyed on vodId, so the watch-later state is reset once per item shown rather than on
    // every recomposition.
    LaunchedEffect(vodId) { viewModel.resetWatchLaterState() }

    // While loading, the early return skips everything below, including the animation state, so
    // none of it exists yet.
    if (state.isLoading) {
        LoadingScreen("\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7\u2026")
        return
    }

    // Reached only when loading is done; a null item means the page cannot be built, so the view
    // model's error text is shown, or the fixed fallback message when error is also null.
    val item = state.item ?: run {
        Box(Modifier.fillMaxSize().background(EkhonColors.background), contentAlignment = Alignment.Center) {
            Text(state.error ?: "\u0995\u09a8\u09cd\u099f\u09c7\u09a8\u09cd\u099f \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf", color = EkhonColors.textSecondary, fontSize = 20.sp)
        }
        return
    }

    // Content slide-up animation
    var contentVisible by remember { mutableStateOf(false) }
    // Runs after the first frame with contentVisible false, so the animations below have a start
    // value to move from.
    LaunchedEffect(Unit) { contentVisible = true }

    // Animates from 0 to 1 over 400 ms and is applied only to the title, the subtitle and the
    // description colors, not to the tag, metadata or buttons.
    val infoAlpha by animateFloatAsState(
        targetValue = if (contentVisible) 1f else 0f,
        animationSpec = tween(400),
        label = "infoAlpha"
    )
    // Starts 60 dp low and eases to 0 over 400 ms; because the offset is applied to the whole
    // content column, the buttons and related row slide up too.
    val infoOffset by animateDpAsState(
        targetValue = if (contentVisible) 0.dp else 60.dp,
        animationSpec = tween(400, easing = EaseOutCubic),
        label = "infoSlide"
    )

    // The backdrop and gradient are drawn only when thumbnailUrl is non-null; otherwise the plain
    // background color shows behind the text.
    Box(Modifier.fillMaxSize().background(EkhonColors.background)) {
        // Background image
        item.thumbnailUrl?.let { url ->
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.5f)
                    .align(Alignment.TopCenter),
                contentScale = ContentScale.Crop
            )
            // Gradient overlay
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
                    .align(Alignment.TopCenter)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                EkhonColors.background.copy(alpha = 0.6f),
                                EkhonColors.background
                            ),
                            startY = 100f
                        )
                    )
            )
        }

        // The 180 dp top padding makes the info column overlap the lower part of the half-height
        // backdrop, where the gradient has faded toward the background color.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 180.dp)
                .offset(y = infoOffset),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Info panel
            Column(
                modifier = Modifier
                    .padding(horizontal = 48.dp)
            ) {
                // Type tag
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(vodTypeColor(item.type).copy(alpha = 0.85f))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    // Unknown type keys fall through to the raw key as the label and to the
                    // surface color as the tag background.
                    Text(vodTypeLabel(item.type), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }

                Spacer(Modifier.height(12.dp))

                // Title
                Text(
                    item.titleBn ?: item.title,
                    color = Color.White.copy(alpha = infoAlpha),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // When titleBn exists it is the headline above, and the plain title appears below
                // it as a smaller subtitle; otherwise title alone is the headline.
                if (item.titleBn != null) {
                    Text(item.title, color = EkhonColors.textSecondary.copy(alpha = infoAlpha), fontSize = 18.sp)
                }

                Spacer(Modifier.height(8.dp))

                // Metadata row
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Each metadata part is optional, and the bullets are placed so that a
                    // separator appears only between two parts that are actually shown.
                    item.year?.let {
                        Text("$it", color = EkhonColors.accent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    }
                    if (item.year != null && item.genre != null) {
                        Text("•", color = EkhonColors.textSecondary, fontSize = 14.sp)
                    }
                    item.genre?.let {
                        Text(it, color = EkhonColors.accent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    }
                    // The bullet before the duration needs only one of year or genre; for example,
                    // with no year, genre "Drama" and 3600 seconds, the row reads "Drama • 1h 0m".
                    if ((item.year != null || item.genre != null) && item.durationSeconds != null) {
                        Text("•", color = EkhonColors.textSecondary, fontSize = 14.sp)
                    }
                    item.durationSeconds?.let {
                        Text(formatDuration(it), color = EkhonColors.textSecondary, fontSize = 14.sp)
                    }
                }

                // Description
                if (item.description != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        item.description,
                        color = EkhonColors.textSecondary.copy(alpha = infoAlpha),
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Spacer(Modifier.height(20.dp))

                // Action buttons
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                    // Play passes only the item id; what playback does with it is decided by the
                    // caller's onPlay.
                    FocusableCard(
                        onClick = { onPlay(item.id) }
                    ) {
                        Text("▶   এখুনি দেখুন", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    }
                    // Once watchLaterAdded is true the click does nothing, so repeated presses do
                    // not call addToWatchLater again for the same item.
                    FocusableCard(
                        onClick = { if (!watchLaterAdded) viewModel.addToWatchLater(item.id) }
                    ) {
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (watchLaterAdded) EkhonColors.primary.copy(alpha = 0.3f) else EkhonColors.surface)
                                .padding(horizontal = 24.dp, vertical = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon, the label and the tinted background all switch together on
                            // the same watchLaterAdded flag, so the button shows its confirmed
                            // look as soon as the flag flips.
                            Text(if (watchLaterAdded) "✓" else "＋", color = if (watchLaterAdded) EkhonColors.primary else EkhonColors.textPrimary, fontSize = 18.sp)
                            Text(if (watchLaterAdded) "\u09af\u09cb\u0997 \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7" else "\u09aa\u09b0\u09c7 \u09a6\u09c7\u0996\u09c1\u09a8", color = if (watchLaterAdded) EkhonColors.primary else EkhonColors.textPrimary, fontSize = 16.sp)
                        }
                    }
                }
            }

            // Related items
            if (state.relatedItems.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(
                        modifier = Modifier.padding(horizontal = 48.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Text("সম্পর্কিত", color = EkhonColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                        Text("Related", color = EkhonColors.textSecondary, fontSize = 13.sp)
                    }
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 48.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Inside this lambda, item is the related entry and shadows the detail
                        // item above, so onRelatedClick receives the related entry's id.
                        itemsIndexed(state.relatedItems) { _, item ->
                            FocusableCard(onClick = { onRelatedClick(item.id) }) {
                                Text(item.title, color = EkhonColors.textPrimary, fontSize = 16.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Uses integer division, so leftover seconds are dropped: 5430 gives h = 1 and m = 1830 / 60 = 30,
 * which reads "1h 30m", while 45 gives "0m".
 */
private fun formatDuration(seconds: Int): String {
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    return if (h > 0) "${h}h ${m}m" else "${m}m"
}

/**
 * Colors are matched on exact lowercase type keys; any other value, including different casing,
 * gets the surface color.
 */
private fun vodTypeColor(type: String): Color = when (type) {
    "movie" -> Color(0xFFE91E63)
    "series" -> Color(0xFF9C27B0)
    "clip" -> Color(0xFFFF9800)
    "catch_up" -> EkhonColors.primary
    else -> EkhonColors.surface
}

/**
 * Matches the same four keys as vodTypeColor, so a type with a label also has a tag color; any
 * other key is shown unchanged.
 */
private fun vodTypeLabel(type: String): String = when (type) {
    "movie" -> "সিনেমা"
    "series" -> "সিরিজ"
    "clip" -> "ক্লিপ"
    "catch_up" -> "ক্যাচ আপ"
    else -> type
}
