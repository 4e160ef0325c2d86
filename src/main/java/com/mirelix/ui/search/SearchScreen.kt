/*
 * Renders a search screen whose state lives in a view model: the query, results, searching flag
 * and recent searches are each collected as Compose state, so any new value recomposes the screen.
 * Typing and tapping a recent search both go through `setQuery`, and the field and list then show
 * whatever the view model publishes back. Choosing a result calls `playChannel` with the channel
 * and current query, then hands the channel number to `onChannelClick`. The list picks its
 * sections from those flags; the sections are not made mutually exclusive here.
 */
package com.mirelix.ui.search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/**
 * Search screen — a query field, recent searches and the matching channels.
 */
@Composable
fun SearchScreen(
    onChannelClick: (Int) -> Unit,
    onBack: () -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    // `collectAsState()` with no initial value requires a `StateFlow`, so the first frame already
    // shows the view model's current value rather than a default.
    val query by viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    val recentSearches by viewModel.recentSearches.collectAsState()
    // `remember` keeps one `FocusRequester` across recompositions, so the effect below asks focus
    // of the same instance that is attached to the text field.
    val focusRequester = remember { FocusRequester() }

    // Hidden onBack handling
    BackHandler(enabled = false) { onBack() }

    // Auto-focus on search field
    LaunchedEffect(Unit) {
        // `LaunchedEffect(Unit)` runs once when the screen enters composition, after the field and
        // its `focusRequester` modifier are in place, so the field starts focused without any
        // D-pad navigation.
        focusRequester.requestFocus()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Back button + title
        Row(
            modifier = Modifier.padding(bottom = EkhonDimens.itemSpacing),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The on-screen back control calls `onBack` directly.
            FocusableCard(onClick = onBack) {
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "◀ ", color = EkhonColors.textPrimary,
                        style = scaled(EkhonTypography.labelLarge))
                    Text(text = stringResource(R.string.back_button), color = EkhonColors.textPrimary,
                        style = scaled(EkhonTypography.labelLarge))
                }
            }
            Spacer(Modifier.width(24.dp))
            Text(
                text = stringResource(R.string.search),
                color = EkhonColors.textPrimary,
                style = scaled(EkhonTypography.headlineLarge),
            )
        }

        // Search field
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `weight(1f)` gives the field box all of the row's remaining width, at a fixed height
            // of 56dp.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(EkhonDimens.cornerRadius))
                    .background(EkhonColors.surface)
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Typed text takes only the colour and the raw `titleMedium` font size, not passed
                // through `scaled`, unlike the hint drawn over it.
                val textStyle = TextStyle(
                    color = EkhonColors.textPrimary,
                    fontSize = EkhonTypography.titleMedium.fontSize,
                )
                // The field is controlled: it shows the view model's `query`, so each keystroke
                // only appears after `setQuery` updates that state.
                BasicTextField(
                    value = query,
                    onValueChange = { viewModel.setQuery(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    singleLine = true,
                    textStyle = textStyle,
                    cursorBrush = SolidColor(EkhonColors.primary),
                    decorationBox = { inner ->
                        Box {
                            // The hint appears only while the query is empty or whitespace-only,
                            // and it is drawn in the same Box beneath the editable text.
                            if (query.isBlank()) {
                                Text(
                                    text = stringResource(R.string.search_hint),
                                    color = EkhonColors.textDisabled,
                                    style = scaled(EkhonTypography.titleMedium),
                                )
                            }
                            // `inner()` draws the editable text and cursor; the decoration box
                            // must call it or the field shows nothing typed.
                            inner()
                        }
                    },
                )
            }
        }

        Spacer(Modifier.height(EkhonDimens.itemSpacing))

        // Results
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
        ) {
            // Recent searches section
            if (query.isBlank() && recentSearches.isNotEmpty()) {
                item {
                    Text(
                        text = "Recent Searches",
                        color = EkhonColors.textSecondary,
                        style = scaled(EkhonTypography.labelLarge),
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }
                // All recent-search chips are one lazy item, laid out in a single Row.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Tapping a chip sets it as the query; a non-blank query then fails the
                        // blank-query check above, so this section disappears.
                        recentSearches.forEach { recent ->
                            FocusableCard(
                                onClick = { viewModel.setQuery(recent) },
                            ) {
                                Text(
                                    text = recent,
                                    color = EkhonColors.textPrimary,
                                    style = scaled(EkhonTypography.labelMedium),
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                )
                            }
                        }
                    }
                }
            }

            if (results.isNotEmpty()) {
                // Results count header
                item {
                    // The count picks singular or plural, so 1 result gives "1 channel found" and
                    // 3 give "3 channels found".
                    Text(
                        text = "${results.size} channel${if (results.size == 1) "" else "s"} found",
                        color = EkhonColors.secondary,
                        style = scaled(EkhonTypography.labelLarge),
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }

                // Every result row lives in this one lazy item, so all rows are composed together,
                // and the column's `itemSpacing` does not separate them.
                item {
                    // Each row's click records the play through `playChannel` with the channel and
                    // the current query before navigating by channel number; the favourite toggle
                    // also goes to the view model, and the query is passed along for highlighting.
                    results.forEach { channel ->
                        ChannelListItem(
                            channel = channel,
                            onClick = { viewModel.playChannel(channel, query); onChannelClick(channel.channelNumber) },
                            onFavoriteToggle = { viewModel.toggleFavorite(channel) },
                            highlightQuery = query,
                        )
                    }
                }
            }

            // The message needs a non-blank query, no results and no search in progress; with
            // query "xyz" and `isSearching` true nothing shows, and once searching ends with zero
            // results the message appears.
            if (query.isNotBlank() && results.isEmpty() && !isSearching) {
                item {
                    // The current query is formatted into the `no_results_detail` string resource.
                    Text(
                        text = stringResource(R.string.no_results_detail, query),
                        color = EkhonColors.textDisabled,
                        style = scaled(EkhonTypography.titleLarge),
                        modifier = Modifier.padding(32.dp),
                    )
                }
            }
        }
    }
}
