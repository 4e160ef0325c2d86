/*
 * Renders search results as one horizontal lazy row of channel cards. Clicking a card first
 * reports the play to the view model, with the query as it is at click time. It then passes the
 * channel number to the caller.
 */
package com.mirelix.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.home.ChannelCard
import com.mirelix.ui.theme.EkhonDimens

@Composable
private fun LazyItemScope.SearchResultsRow(
    results: State<List<ChannelEntity>>,
    viewModel: SearchViewModel,
    onChannelClick: (Int) -> Unit,
    query: State<String>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing)) {
        // The index is zero-based, so the first card gets staggerDelay 0 and the fourth gets 150.
        itemsIndexed(results.value) { index, channel ->
            // Each card's entry is staggered by its position in the row.
            ChannelCard(
                channel = channel,
                onClick = { viewModel.playChannel(channel, query.value); onChannelClick(channel.channelNumber) },
                staggerDelay = index * 50,
            )
        }
    }
}
