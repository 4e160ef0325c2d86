/*
 * Renders the phone home screen from two state flows on the injected HomeViewModel. The selected
 * category decides which pill is highlighted in a horizontal filter row, and the filtered channel
 * list fills a two-column grid below it. Tapping a pill hands that filter to
 * viewModel.selectCategory. Tapping a card passes the channel's channelNumber, not its id, to
 * onChannelClick. When the list is empty, a centred error text takes the grid's place.
 */
package com.mirelix.ui.phone.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.home.CategoryFilter
import com.mirelix.ui.home.HomeViewModel
import com.mirelix.ui.theme.PhoneDimens

/**
 * Phone home screen: app branding, compact category selector and channel grid.
 */
@Composable
fun PhoneHomeScreen(
    onChannelClick: (Int) -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // collectAsState subscribes to the flow and recomposes this screen whenever a new list is
    // emitted; the by delegate always reads the latest value.
    val filteredChannels by viewModel.filteredChannels.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // App name
        Text(
            text = stringResource(R.string.app_name),
            modifier = Modifier.padding(
                start = PhoneDimens.screenPadding,
                top = PhoneDimens.screenPadding,
                bottom = PhoneDimens.smallSpacing
            ),
            color = EkhonColors.textPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        // Category filter – compact horizontal row that fills width
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PhoneDimens.screenPadding, vertical = PhoneDimens.smallSpacing),
            horizontalArrangement = Arrangement.spacedBy(PhoneDimens.smallSpacing),
            verticalAlignment = Alignment.Top
        ) {
            // One pill is built per enum entry, in declaration order. The Row has no scroll
            // modifier, so pills that exceed the screen width cannot be reached by scrolling.
            for (filter in CategoryFilter.entries) {
                val selected = selectedCategory == filter
                // The when is used as an expression over the enum, so it must be exhaustive:
                // adding a CategoryFilter entry will not compile until it gets a label here.
                val label = when (filter) {
                    CategoryFilter.ALL -> stringResource(R.string.category_all)
                    CategoryFilter.NEWS -> stringResource(R.string.news_category)
                    CategoryFilter.ENTERTAINMENT -> stringResource(R.string.entertainment_category)
                    CategoryFilter.RELIGIOUS -> stringResource(R.string.religious_category)
                    CategoryFilter.MUSIC -> stringResource(R.string.music_category)
                }
                // Modifier order matters here. clip comes before background, so the fill takes the
                // rounded shape. clickable comes before padding, so the whole pill, padding
                // included, is the tap target.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(PhoneDimens.pillCornerRadius))
                        .background(
                            if (selected) EkhonColors.primary else EkhonColors.surface
                        )
                        .clickable { viewModel.selectCategory(filter) }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = label,
                        color = if (selected) EkhonColors.textPrimary else EkhonColors.textSecondary,
                        fontSize = 13.sp
                    )
                }
            }
        }

        // Any empty list shows the channel-load error string. That includes a category that simply
        // matches no channels, which gets the same text instead of an empty grid.
        if (filteredChannels.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.channel_load_error),
                    color = EkhonColors.textSecondary,
                    fontSize = 14.sp
                )
            }
        } else {
            // GridCells.Fixed(2) always gives two equal columns, whatever the screen width. Each
            // column's width is what remains after the content padding and the item spacing.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = PhoneDimens.screenPadding,
                    vertical = PhoneDimens.smallSpacing
                ),
                verticalArrangement = Arrangement.spacedBy(PhoneDimens.itemSpacing),
                horizontalArrangement = Arrangement.spacedBy(PhoneDimens.itemSpacing)
            ) {
                // Keying by id keeps each card's item state attached to its channel when filtering
                // reorders or removes items. Ids must be unique within the list, since lazy
                // layouts reject duplicate keys.
                items(
                    items = filteredChannels,
                    key = { it.id }
                ) { channel ->
                    PhoneChannelCard(
                        channel = channel,
                        onClick = { onChannelClick(channel.channelNumber) }
                    )
                }
            }
        }
    }
}
