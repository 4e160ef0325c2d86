/*
 * Draws one channel as a tappable phone card. It first derives a status from which URL fields the
 * channel has. That single status value decides whether taps go through, how much the card is
 * dimmed and which badge StatusBadge draws. The card stacks a logo or a large-number placeholder,
 * a bottom gradient scrim, an optional number badge, the status badge and two name lines inside
 * one Box.
 */
package com.mirelix.ui.phone.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.mirelix.R
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.PhoneTouchCard
import com.mirelix.ui.theme.PhoneDimens

/**
 * The first matching branch wins, and null and blank strings both count as absent. For example, a
 * resolvedUrl of "" with a lastGoodUrl set gives LIVE, and a channel with both lastGoodUrl and
 * youtubeLiveVideoId also gives LIVE.
 */
internal fun ChannelEntity.status(): ChannelStatus = when {
    !resolvedUrl.isNullOrBlank() -> ChannelStatus.LIVE
    !lastGoodUrl.isNullOrBlank() -> ChannelStatus.LIVE
    // Either the fallback intent or the live video id is enough for YOUTUBE, but only when neither
    // playable URL field is set.
    !fallbackIntentUri.isNullOrBlank() || !youtubeLiveVideoId.isNullOrBlank() -> ChannelStatus.YOUTUBE
    else -> ChannelStatus.OFF
}

@Composable
fun PhoneChannelCard(
    channel: ChannelEntity,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Computed on each recomposition and reused for the tap guard, the alpha and the badge choice,
    // so all three always agree.
    val status = channel.status()
    val isUnavailable = status == ChannelStatus.OFF

    // Taps on an OFF card are dropped inside this lambda, and the card is faded to 40% alpha so
    // the user can see it is unavailable.
    PhoneTouchCard(
        onClick = { if (!isUnavailable) onClick() },
        modifier = modifier
            .fillMaxWidth()
            .height(PhoneDimens.channelCardHeight)
            .alpha(if (isUnavailable) 0.4f else 1f),
        categoryAccentColor = EkhonColors.categoryColor(channel.category)
    ) {
        // Children of this Box are drawn in order, so each later one paints over the earlier ones:
        // image, then scrim, then badges and names.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // Background logo image
            if (!channel.logoUrl.isNullOrBlank()) {
                // The context is read only in this branch because only the image request builder
                // needs it.
                val context = LocalContext.current
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(channel.logoUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = channel.name,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // When logoUrl is null or blank, the channel number stands in for the logo. In
                // this case the small top-start number badge is skipped, because its condition
                // matches the logo check.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(EkhonColors.surface),
                    contentAlignment = Alignment.Center
                ) {
                    // Drawn at 60% accent alpha so the scrim and overlaid text stay readable on
                    // top of it.
                    Text(
                        text = channel.channelNumber.toString(),
                        color = EkhonColors.accent.copy(alpha = 0.6f),
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Gradient scrim at bottom for text readability
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Transparent,
                                EkhonColors.background.copy(alpha = 0.85f)
                            )
                        )
                    )
            )

            // Channel number badge (top-start, only when a logo URL is set)
            if (!channel.logoUrl.isNullOrBlank()) {
                // Shown only when a logo fills the card; otherwise the number is already drawn
                // large in the centre.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(PhoneDimens.smallSpacing)
                        .clip(RoundedCornerShape(4.dp))
                        .background(EkhonColors.background.copy(alpha = 0.7f))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = channel.channelNumber.toString(),
                        color = EkhonColors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Top-end: Status badge
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(PhoneDimens.smallSpacing)
            ) {
                when (status) {
                    // LIVE covers both a resolved URL and a last-good URL, so this badge does not
                    // tell the two apart.
                    ChannelStatus.LIVE -> StatusBadge(
                        text = stringResource(R.string.live_badge),
                        backgroundColor = EkhonColors.success,
                        textColor = Color.White
                    )
                    ChannelStatus.YOUTUBE -> StatusBadge(
                        text = stringResource(R.string.youtube_badge),
                        backgroundColor = Color(0xFFFF0000),
                        textColor = Color.White
                    )
                    // Uses the disabled and secondary text colours to match the dimmed card.
                    ChannelStatus.OFF -> StatusBadge(
                        text = stringResource(R.string.off_badge),
                        backgroundColor = EkhonColors.textDisabled,
                        textColor = EkhonColors.textSecondary
                    )
                }
            }

            // Bottom-start: Channel name
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(PhoneDimens.smallSpacing)
            ) {

                // Falls back to name only when nameBn is null, so an empty nameBn shows an empty
                // line. When it falls back, the same name appears on both lines.
                Text(
                    text = channel.nameBn ?: channel.name,
                    color = EkhonColors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )

                // Both lines keep maxLines = 1 so the Column stays within the fixed card height.
                Text(
                    text = channel.name,
                    color = EkhonColors.textSecondary,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Shared pill styling for all three statuses; callers pass only the text and the two colours.
 */
@Composable
private fun StatusBadge(
    text: String,
    backgroundColor: Color,
    textColor: Color
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
