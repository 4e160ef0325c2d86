/*
 * Builds the home screen of a TV app in Jetpack Compose as one vertical LazyColumn. HomeScreen
 * reads channel lists, sync state, the last watched channel and the chosen category from
 * HomeViewModel as state. Top to bottom it shows a header with a sync pill and search and settings
 * buttons, then category chips, an optional hero card for the last watched channel, a continue
 * watching row, either four category rows or one filtered row, and a quick access row. Clicks
 * leave through the navigation lambdas, while chip selection goes back into the view model, whose
 * new selectedCategory and filteredChannels drive the next composition.
 */
package com.mirelix.ui.home

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.repository.ChannelRepository.SyncState
import com.mirelix.ui.components.AppLogo
import com.mirelix.ui.components.AppLogoSize
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.LiveBadge
import com.mirelix.ui.components.LoadingScreen
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled
import kotlinx.coroutines.launch

/**
 * Every channel click passes channel.channelNumber, not a list position, to onChannelClick.
 * onNavigateToVod and onNavigateToWatchLater default to empty lambdas, so their quick access cards
 * do nothing unless the caller supplies handlers. The view model comes from hiltViewModel() unless
 * one is passed in.
 */
@Composable
fun HomeScreen(
    onChannelClick: (Int) -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToEpg: () -> Unit,
    onNavigateToVod: () -> Unit = {},
    onNavigateToWatchLater: () -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Each flow is collected with collectAsState, so any new emission recomposes HomeScreen and
    // rebuilds the list from the latest values.
    val syncState by viewModel.syncState.collectAsState()
    val newsChannels by viewModel.newsChannels.collectAsState()
    val entertainmentChannels by viewModel.entertainmentChannels.collectAsState()
    val religiousChannels by viewModel.religiousChannels.collectAsState()
    val musicChannels by viewModel.musicChannels.collectAsState()
    val lastWatched by viewModel.lastWatchedChannel.collectAsState()
    val continueWatching by viewModel.continueWatching.collectAsState()
    val allChannels by viewModel.channels.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    val filteredChannels by viewModel.filteredChannels.collectAsState()

    // Only the pair of no channels at all and a failed sync replaces the screen with the error
    // message. An empty list while syncing, or a failed sync with cached channels, still draws the
    // normal layout with its empty rows left out.
    if (allChannels.isEmpty() && syncState == SyncState.ERROR) {
        LoadingScreen(stringResource(R.string.channel_load_error))
        return
    }
    // The list state is shared with the News row's focus callback so that row can scroll the
    // column in code.
    val listState = rememberLazyListState()
    // Used to scroll the list when a row gains focus
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
    ) {
        // Items are added conditionally inside this builder, so positions shift: the header is
        // always index 0 and the chips index 1, while later rows move up when the hero card or
        // continue watching row is absent.
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.sectionSpacing),
            modifier = Modifier.fillMaxSize(),
        ) {
            // App header
            item {
                HomeHeader(
                    syncState = syncState,
                    onNavigateToSettings = onNavigateToSettings,
                    onNavigateToSearch = onNavigateToSearch,
                )
            }

            // Category filter chips
            item {
                // A chip only updates the view model; the ALL check further down then decides
                // which rows appear.
                CategoryChipsRow(
                    selectedCategory = selectedCategory,
                    onCategorySelected = { viewModel.selectCategory(it) },
                )
            }

            // The hero card exists only when a last watched channel is present, and resuming plays
            // that channel by its channelNumber.
            lastWatched?.let { channel ->
                item {
                    HeroCard(channel = channel, onResume = { onChannelClick(channel.channelNumber) })
                }
            }

            // This row depends only on its list being non-empty, not on the selected category, so
            // it stays visible in the filtered view too.
            if (continueWatching.isNotEmpty()) {
                item {
                    ChannelRow(
                        title = stringResource(R.string.continue_watching),
                        titleEn = "Continue Watching",
                        channels = continueWatching,
                        onChannelClick = onChannelClick,
                    )
                }
            }

            // With ALL selected, the fixed rows appear in the order News, Entertainment,
            // Religious, Music, each skipped when its list is empty; any other category shows the
            // single filtered row instead.
            if (selectedCategory == CategoryFilter.ALL) {
                if (newsChannels.isNotEmpty()) {
                    item {
                        // Only the News row gets onRowFocused: when focus enters it, the column
                        // animates back to index 0, bringing the header and chips into view above
                        // it.
                        ChannelRow(
                            title = stringResource(R.string.news_category),
                            titleEn = "News",
                            channels = newsChannels,
                            onChannelClick = onChannelClick,
                            onRowFocused = { coroutineScope.launch { listState.animateScrollToItem(0) } },
                        )
                    }
                }
                if (entertainmentChannels.isNotEmpty()) {
                    item {
                        ChannelRow(
                            title = stringResource(R.string.entertainment_category),
                            titleEn = "Entertainment",
                            channels = entertainmentChannels,
                            onChannelClick = onChannelClick,
                        )
                    }
                }
                if (religiousChannels.isNotEmpty()) {
                    item {
                        ChannelRow(
                            title = stringResource(R.string.religious_category),
                            titleEn = "Religious",
                            channels = religiousChannels,
                            onChannelClick = onChannelClick,
                        )
                    }
                }
                if (musicChannels.isNotEmpty()) {
                    item {
                        ChannelRow(
                            title = stringResource(R.string.music_category),
                            titleEn = "Music",
                            channels = musicChannels,
                            onChannelClick = onChannelClick,
                        )
                    }
                }
            } else {
                // Filter view: category selected, show only matching channels
                if (filteredChannels.isNotEmpty()) {
                    item {
                        // Both headings use the enum constant's name, so choosing NEWS shows NEWS
                        // twice instead of the localized strings used in the ALL view. An empty
                        // filtered list adds no row at all.
                        ChannelRow(
                            title = selectedCategory.name,
                            titleEn = selectedCategory.name,
                            channels = filteredChannels,
                            onChannelClick = onChannelClick,
                        )
                    }
                }
            }

            // Quick access row (VOD, Watch Later, etc.)
            item {
                // The quick access row is always the last item, whatever the category or sync
                // state.
                QuickAccessRow(
                    onNavigateToVod = onNavigateToVod,
                    onNavigateToWatchLater = onNavigateToWatchLater,
                    onNavigateToEpg = onNavigateToEpg,
                )
            }
        }
    }

}

// --- Header ---

@Composable
private fun HomeHeader(
    syncState: SyncState,
    onNavigateToSettings: () -> Unit = {},
    onNavigateToSearch: () -> Unit = {},
) {
    // SpaceBetween pushes the logo to the start edge and the pill plus both buttons to the end
    // edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = EkhonDimens.screenPadding, vertical = EkhonDimens.smallSpacing),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppLogo(size = AppLogoSize.Medium)

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.innerPadding),
        ) {
            // Sync status pill
            SyncStatusPill(syncState)

            // Search icon button
            HeaderIconButton(
                label = stringResource(R.string.search),
                icon = "🔍",
                testTag = "home_header_search_button",
                onClick = onNavigateToSearch,
            )

            // Settings gear icon button
            HeaderIconButton(
                label = stringResource(R.string.settings),
                icon = "⚙",
                testTag = "home_header_settings_button",
                onClick = onNavigateToSettings,
            )
        }
    }
}

/**
 * The icon is an emoji drawn as text, so the label is attached as the box's content description to
 * give the button a readable name. The fixed 44 dp size makes each header button the same square
 * focus target.
 */
@Composable
private fun HeaderIconButton(
    label: String,
    icon: String,
    testTag: String,
    onClick: () -> Unit,
) {
    FocusableCard(
        onClick = onClick,
        modifier = Modifier.size(44.dp),
        testTag = testTag,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(EkhonColors.surface)
                .semantics { contentDescription = label },
            contentAlignment = Alignment.Center,
        ) {
            Text(icon, color = EkhonColors.textSecondary, style = EkhonTypography.titleLarge)
        }
    }
}

/**
 * The pulse transition runs in every state, but its alpha is applied only while SYNCING; other
 * states draw a solid dot. With tween(800) and RepeatMode.Reverse the alpha climbs from 0.5 to 1
 * in 800 ms and falls back over the next 800 ms, a 1.6 s cycle.
 */
@Composable
private fun SyncStatusPill(syncState: SyncState) {
    val infiniteTransition = rememberInfiniteTransition(label = "syncPulse")
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "syncDotPulse",
    )

    // This when is an expression with no else branch, so it must cover every SyncState value; a
    // new value will not compile until it gets a colour and label here.
    val (dotColor, label) = when (syncState) {
        SyncState.SYNCED -> EkhonColors.success to stringResource(R.string.synced)
        SyncState.SYNCING -> EkhonColors.warning to stringResource(R.string.syncing)
        SyncState.OFFLINE -> EkhonColors.textSecondary to stringResource(R.string.offline)
        SyncState.ERROR -> EkhonColors.error to stringResource(R.string.sync_error)
    }

    // Clip comes before background so the fill takes the rounded shape, and padding comes after so
    // it insets the dot and text without shrinking the fill.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(EkhonDimens.cornerRadius))
            .background(EkhonColors.surface)
            .padding(horizontal = EkhonDimens.innerPadding, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(EkhonDimens.syncDotSize)
                .clip(CircleShape)
                .background(
                    if (syncState == SyncState.SYNCING) dotColor.copy(alpha = pulseAlpha)
                    else dotColor
                ),
        )
        Text(
            label,
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodySmall.scaled(),
        )
    }
}

// --- Category Chips ---

@Composable
private fun CategoryChipsRow(
    selectedCategory: CategoryFilter,
    onCategorySelected: (CategoryFilter) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = EkhonDimens.screenPadding),
        horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
    ) {
        // Each filter maps to an English label first and a Bengali label second, matching the
        // destructuring order below. The map is rebuilt each time the LazyRow content lambda runs.
        val categoriesWithLabels = mapOf(
            CategoryFilter.ALL to ("All" to "সব"),
            CategoryFilter.NEWS to ("News" to "সংবাদ"),
            CategoryFilter.ENTERTAINMENT to ("Entertainment" to "বিনোদন"),
            CategoryFilter.RELIGIOUS to ("Religious" to "ধর্মীয়"),
            CategoryFilter.MUSIC to ("Music" to "সংগীত"),
        )
        // Chips follow the declaration order of CategoryFilter.entries, not the map's order, one
        // chip per entry.
        CategoryFilter.entries.forEach { category ->
            item {
                // An entry missing from the map falls back to its enum name for both labels, so a
                // newly added constant still gets a chip, showing its name twice.
                val (labelEn, labelBn) = categoriesWithLabels[category] ?: (category.name to category.name)
                // Exactly one chip is marked selected, the one equal to selectedCategory; clicking
                // any chip, the selected one included, reports its category.
                CategoryChip(
                    label = labelEn,
                    labelBn = labelBn,
                    selected = category == selectedCategory,
                    onClick = { onCategorySelected(category) },
                    category = category,
                )
            }
        }
    }
}

// --- Hero Card ---

@Composable
private fun HeroCard(channel: ChannelEntity, onResume: () -> Unit) {
    // The outer Box applies the horizontal screen padding, so the card's fillMaxWidth covers only
    // the padded space.
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = EkhonDimens.screenPadding)) {
        FocusableCard(
            onClick = onResume,
            modifier = Modifier
                .fillMaxWidth()
                .height(EkhonDimens.heroCardHeight),
        ) {
            // Children of this Box draw in order: the gradient is the base, the frosted overlay
            // covers it, the text column sits above that and the live badge is drawn last at the
            // top end.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                EkhonColors.surface,
                                EkhonColors.primary.copy(alpha = 0.3f),
                            ),
                        ),
                    ),
            ) {
                // Frosted glass overlay
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(EkhonColors.frostedGlass),
                )

                Column(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(32.dp),
                ) {
                    Text(
                        stringResource(R.string.now_playing),
                        color = EkhonColors.textSecondary,
                        style = EkhonTypography.bodyMedium.scaled(),
                    )
                    Spacer(Modifier.height(EkhonDimens.smallSpacing))

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(EkhonDimens.innerPadding),
                    ) {
                        Text(
                            channel.channelNumber.toString(),
                            color = EkhonColors.accent,
                            style = EkhonTypography.displayMedium.scaled(),
                        )
                        Column {
                            // The first line prefers nameBn and falls back to name when it is
                            // null; the second line always shows name, so a channel without nameBn
                            // shows the same name twice.
                            Text(
                                channel.nameBn ?: channel.name,
                                color = EkhonColors.textPrimary,
                                style = EkhonTypography.headlineLarge.scaled(),
                            )
                            Text(
                                channel.name,
                                color = EkhonColors.textSecondary,
                                style = EkhonTypography.bodyLarge.scaled(),
                            )
                        }
                    }

                    Spacer(Modifier.height(EkhonDimens.innerPadding))

                    Text(
                        stringResource(R.string.resume_play),
                        color = EkhonColors.primary,
                        style = EkhonTypography.bodyLarge.scaled(),
                    )
                }

                // Live badge in top-right
                LiveBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(EkhonDimens.itemSpacing),
                )
            }
        }
    }
}

// --- Quick Access Row ---

@Composable
private fun QuickAccessRow(
    onNavigateToVod: () -> Unit,
    onNavigateToWatchLater: () -> Unit,
    onNavigateToEpg: () -> Unit,
) {
    // Lays out like ChannelRow, a localized heading with a fixed English subtitle above a
    // horizontal list, but its three cards are fixed and open VOD, Watch Later and the TV guide in
    // that order.
    Column(verticalArrangement = Arrangement.spacedBy(EkhonDimens.innerPadding)) {
        Row(
            modifier = Modifier.padding(horizontal = EkhonDimens.screenPadding),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
        ) {
            Text(
                stringResource(R.string.explore_more),
                color = EkhonColors.textPrimary,
                style = EkhonTypography.headlineMedium.scaled(),
            )
            Text(
                "Explore",
                color = EkhonColors.textSecondary,
                style = EkhonTypography.bodyMedium.scaled(),
            )
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = EkhonDimens.screenPadding),
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
        ) {
            item {
                QuickAccessCard(
                    title = stringResource(R.string.video_on_demand),
                    subtitle = "VOD",
                    accentColor = EkhonColors.primary,
                    onClick = onNavigateToVod,
                )
            }
            item {
                QuickAccessCard(
                    title = stringResource(R.string.watch_later),
                    subtitle = "Watch Later",
                    accentColor = EkhonColors.accent,
                    onClick = onNavigateToWatchLater,
                )
            }
            item {
                QuickAccessCard(
                    title = stringResource(R.string.tv_guide),
                    subtitle = "TV Guide",
                    accentColor = EkhonColors.warning,
                    onClick = onNavigateToEpg,
                )
            }
        }
    }
}

@Composable
private fun QuickAccessCard(
    title: String,
    subtitle: String,
    accentColor: Color,
    onClick: () -> Unit,
) {
    FocusableCard(
        onClick = onClick,
        modifier = Modifier
            .width(EkhonDimens.quickAccessCardWidth)
            .height(EkhonDimens.quickAccessCardHeight),
    ) {
        // Background comes before padding so the gradient fills the whole card and the padding
        // only insets the accent line and text. The gradient runs from the accent colour at 30%
        // alpha on the start edge to plain surface on the end edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(accentColor.copy(alpha = 0.3f), EkhonColors.surface),
                    ),
                )
                .padding(EkhonDimens.itemSpacing),
        ) {
            // Accent line
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(EkhonDimens.categoryAccentHeight)
                    .align(Alignment.TopStart)
                    .clip(RoundedCornerShape(2.dp))
                    .background(accentColor),
            )
            Column(
                modifier = Modifier.align(Alignment.BottomStart),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    title,
                    color = EkhonColors.textPrimary,
                    style = EkhonTypography.bodyLarge.scaled(),
                )
                Text(
                    subtitle,
                    color = EkhonColors.textSecondary,
                    style = EkhonTypography.bodySmall.scaled(),
                )
            }
        }
    }
}

// --- Category Rows ---

@Composable
private fun ChannelRow(
    title: String,
    titleEn: String,
    channels: List<ChannelEntity>,
    onChannelClick: (Int) -> Unit,
    onRowFocused: (() -> Unit)? = null,
) {
    // The focus listener is attached only when onRowFocused is given. hasFocus is true while this
    // column or any card in it holds focus, and onFocusChanged reports changes of that state, so
    // the callback runs as focus enters the row, not on each move between its cards.
    Column(
        verticalArrangement = Arrangement.spacedBy(EkhonDimens.innerPadding),
        modifier = if (onRowFocused != null) Modifier.onFocusChanged {
            if (it.hasFocus) onRowFocused()
        } else Modifier,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = EkhonDimens.screenPadding),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
        ) {
            Text(
                title,
                color = EkhonColors.textPrimary,
                style = EkhonTypography.headlineMedium.scaled(),
            )
            Text(
                titleEn,
                color = EkhonColors.textSecondary,
                style = EkhonTypography.bodyMedium.scaled(),
            )
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = EkhonDimens.screenPadding),
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
        ) {
            // Items carry no key, so they are tracked by position, and the index from itemsIndexed
            // is unused. Each test tag embeds resolvedUrl, so two channels sharing a URL get the
            // same tag.
            itemsIndexed(channels) { _, channel ->
                ChannelCard(
                    channel = channel,
                    onClick = { onChannelClick(channel.channelNumber) },
                    modifier = Modifier.testTag("home_channel_${channel.resolvedUrl}"),
                )
            }
        }
    }
}
