/*
 * Lays out one search result row. A weighted card holding the channel number and name fills the
 * width, and a separate favourite card sits at the end; each card sends its click to its own
 * callback. The shown name goes through highlighted, which colours the first case-insensitive
 * match of the trimmed query.
 */
package com.mirelix.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/** One search result: number, name with the query highlighted, and a favourite button. */
@Composable
fun ChannelListItem(
    channel: ChannelEntity,
    onClick: () -> Unit,
    onFavoriteToggle: () -> Unit,
    highlightQuery: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this card all the width left over after the favourite card and the 8 dp
        // gap.
        FocusableCard(onClick = onClick, modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "${channel.channelNumber}", color = EkhonColors.accent,
                    style = scaled(EkhonTypography.titleLarge))
                // The name is nameBn when non-null, else name, and it is passed to the Material3
                // Text as an AnnotatedString so the highlight span is drawn.
                androidx.compose.material3.Text(text = highlighted(channel.nameBn ?: channel.name, highlightQuery),
                    color = EkhonColors.textPrimary, style = scaled(EkhonTypography.titleMedium))
            }
        }
        // The glyph is fixed; any change in favourite state is left to the caller through
        // onFavoriteToggle.
        FocusableCard(onClick = onFavoriteToggle) {
            Text(text = "♡", color = EkhonColors.secondary, style = scaled(EkhonTypography.titleLarge),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
        }
    }
}

/**
 * Only the first match is styled. For "Channel One" with the query " one ", the trimmed "one" is
 * found at index 8, so characters 8 to 10 take the primary colour. A blank query, or no match,
 * leaves the text plain.
 */
private fun highlighted(text: String, query: String): AnnotatedString = buildAnnotatedString {
    append(text)
    val start = if (query.isBlank()) -1 else text.indexOf(query.trim(), ignoreCase = true)
    if (start >= 0) addStyle(SpanStyle(color = EkhonColors.primary), start, start + query.trim().length)
}
