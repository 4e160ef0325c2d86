/*
 * Draws one related VOD entry in a lazy row when invoked with an item scope and an index. It looks
 * up the item, builds a click lambda that passes the item's id, takes a stagger delay from the
 * index, and draws a VodCard at a fixed size.
 */
package com.mirelix.ui.vod

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mirelix.data.api.models.VodResponse
import com.mirelix.ui.animations.TVAnimations

class RelatedVodItem(
    private val items: List<VodResponse>,
    private val onRelatedClick: (String) -> Unit
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the row's item count must match this list.
        val item = items[index]
        // Keyed on both the callback and the item, so the click lambda is rebuilt only when either
        // changes.
        val onClick = remember(onRelatedClick, item) {
            { onRelatedClick(item.id) }
        }
        // The delay is taken from the item's position in the row and passed to VodCard.
        val staggerDelay = TVAnimations.rowItemDelay(index)
        // A width of 280dp at 16:9 gives a card 157.5dp tall.
        VodCard(
            item,
            onClick,
            staggerDelay,
            Modifier
                .width(280.dp)
                .aspectRatio(16f / 9f)
        )
    }
}
