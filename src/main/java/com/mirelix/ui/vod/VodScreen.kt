/*
 * Builds the VOD browser from two view-model flows. uiState supplies the selected type and genre,
 * the loading and error state, the items and hasMore, while genres supplies the genre chips. Chip
 * clicks call selectType or selectGenre. Each grid cell is drawn by VodGridItem, which is given
 * the item list, hasMore and loadMore, and the id of a clicked item goes to onVodClick.
 */
package com.mirelix.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.LoadingScreen
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/** The VOD grid: type and genre filters above a paged grid of [VodCard]s. */
@Composable
fun VodScreen(
    onVodClick: (String) -> Unit,
    viewModel: VodViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val genres by viewModel.genres.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().background(EkhonColors.background).padding(EkhonDimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
    ) {
        Text(stringResource(R.string.video_on_demand), color = EkhonColors.textPrimary, style = EkhonTypography.headlineLarge.scaled())
        LazyRow(horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing)) {
            // One chip for each VodType entry, in declaration order, labelled with its labelBn.
            items(VodViewModel.VodType.entries) { type ->
                VodFilterChip(type.labelBn, uiState.selectedType == type) { viewModel.selectType(type) }
            }
        }
        // The whole genre row is left out while the genre list is empty.
        if (genres.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing)) {
                // This first chip reuses the ALL type's label and selects no genre, and it is
                // highlighted while selectedGenre is null.
                item { VodFilterChip(VodViewModel.VodType.ALL.labelBn, uiState.selectedGenre == null) { viewModel.selectGenre(null) } }
                items(genres) { genre -> VodFilterChip(genre, uiState.selectedGenre == genre) { viewModel.selectGenre(genre) } }
            }
        }
        when {
            // Loading comes first, so the loading screen replaces the grid even when items are
            // already present; otherwise the grid has four fixed columns.
            uiState.isLoading -> LoadingScreen()
            // With no items this shows the error text, or an empty string when there is no error.
            uiState.items.isEmpty() -> Text(uiState.error ?: "", color = EkhonColors.textSecondary, style = EkhonTypography.bodyLarge.scaled())
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
                verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
            ) {
                // VodGridItem(...) builds an object that is invoked at once with the grid's item
                // scope and the index; the trailing lambda turns the clicked item into its id.
                items(uiState.items.size) { index ->
                    VodGridItem(uiState.items, uiState.hasMore, viewModel::loadMore) { onVodClick(it.id) }(this, index)
                }
            }
        }
    }
}

/**
 * A selected chip gets the primary background with primary text, and the others get the surface
 * background with secondary text. Background comes before padding, so the colour fills the 20 by 8
 * dp inset.
 */
@Composable
private fun VodFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FocusableCard(onClick = onClick) {
        Text(
            label,
            color = if (selected) EkhonColors.textPrimary else EkhonColors.textSecondary,
            style = EkhonTypography.bodyMedium.scaled(),
            modifier = Modifier.background(if (selected) EkhonColors.primary else EkhonColors.surface).padding(horizontal = 20.dp, vertical = 8.dp),
        )
    }
}
