/*
 * Shows an empty-state message for a search inside a lazy list item: a heading and a detail line
 * that includes the current query text.
 */
package com.mirelix.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/**
 * The query arrives as a State and is read here, so only this composable recomposes when the query
 * changes.
 */
@Composable
private fun LazyItemScope.SearchNoResults(
    query: State<String>,
) {
    // Full width and 48dp vertical padding center the message with space above and below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = stringResource(R.string.no_results), color = EkhonColors.textSecondary, style = EkhonTypography.titleLarge.scaled())
            // The query value fills the detail string's format argument. An empty query is passed
            // unchanged.
            Text(text = stringResource(R.string.no_results_detail, query.value), color = EkhonColors.textDisabled, style = EkhonTypography.bodyMedium.scaled())
        }
    }
}
