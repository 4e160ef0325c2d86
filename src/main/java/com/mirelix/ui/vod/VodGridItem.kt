/*
 * Renders one VOD card per grid index, and asks for the next page as the grid nears the end of the
 * loaded list.
 */
package com.mirelix.ui.vod

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.mirelix.data.api.models.VodResponse
import com.mirelix.ui.animations.TVAnimations

internal class VodGridItem(
    private val items: List<VodResponse>,
    private val hasMore: Boolean,
    private val onLoadMore: () -> Unit,
    private val onItemClick: (VodResponse) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The caller must pass an index below items.size.
        val vod = items[index]
        // Request the next page once one of the last four items is composed
        if (index >= items.size - 4 && hasMore) {
            // Keyed on Unit, so each qualifying item fires once when it enters composition, not on
            // recomposition.
            LaunchedEffect(Unit) { onLoadMore() }
        }
        // The delay index cycles 0 to 3, so index 6 uses delay 2.
        VodCard(vod, { onItemClick(vod) }, TVAnimations.rowItemDelay(index % 4))
    }
}
