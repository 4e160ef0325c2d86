/*
 * Shows a phone TV-guide screen built from the state flows of EpgViewModel. The screen has a
 * header with an age badge, a row of day tabs, and then a list of channel cards. PhoneEpgScreen
 * collects the flows and picks one of three states: loading, empty or list. In the list state it
 * passes each channel's programmes to PhoneEpgChannelRow, which lays them out as a horizontal
 * strip of PhoneEpgProgrammeChip cards. Tapping a tab sends its index to viewModel.selectDay.
 * Tapping a channel card reports the channel number through onChannelClick.
 */
package com.mirelix.ui.phone.epg

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirelix.R
import com.mirelix.data.api.models.ProgrammeResponse
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.epg.EpgViewModel
import com.mirelix.ui.theme.PhoneDimens

/**
 * Entry composable for the screen. The caller supplies onChannelClick, which receives a channel
 * number, and the view model defaults to the Hilt-provided instance.
 */
@Composable
fun PhoneEpgScreen(
    onChannelClick: (Int) -> Unit,
    viewModel: EpgViewModel = hiltViewModel()
) {
    // Each collectAsState subscribes to one view-model flow, and any new emission recomposes the
    // screen with the latest value.
    val programmes by viewModel.programmesByChannel.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val selectedDay by viewModel.selectedDay.collectAsState()
    val lastFetchAgeMs by viewModel.lastFetchAgeMs.collectAsState()
    val meta by viewModel.meta.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().background(EkhonColors.background)
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PhoneDimens.screenPadding, vertical = PhoneDimens.screenPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(stringResource(R.string.tv_guide), color = EkhonColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)

            // Stale indicator
            val ageMins = (lastFetchAgeMs / 60_000).toInt()
            // The data counts as stale if meta flags it or if the last fetch is more than 15
            // minutes old, that is 900,000 ms. A null meta falls back to the age check alone.
            val isStale = meta?.isStale == true || lastFetchAgeMs > 15 * 60 * 1000L
            // The badge stays hidden while ageMins is 0. For example, 45,000 ms gives 0, so no
            // badge appears even if meta reports stale.
            if (isStale && ageMins > 0) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(EkhonColors.warning.copy(0.2f))
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // Integer division floors both units. For example, 59 minutes reads "59m ago",
                    // while 95 minutes gives 95 / 60 = 1 and reads "1h ago".
                    Text(
                        text = if (ageMins < 60) "${ageMins}m ago" else "${ageMins / 60}h ago",
                        color = EkhonColors.warning,
                        fontSize = 11.sp
                    )
                }
            }
        }

        // Day tabs
        LazyRow(modifier = Modifier.padding(horizontal = PhoneDimens.screenPadding), horizontalArrangement = Arrangement.spacedBy(PhoneDimens.smallSpacing)) {
            // The tab index is both the value compared with selectedDay and the value passed to
            // selectDay. Index 0 means the first label and index 1 the second, so reordering the
            // labels changes which day each tab requests.
            val tabs = listOf("Today", "Tomorrow")
            items(tabs.size) { index ->
                val label = tabs[index]
                // Only the tab whose index equals selectedDay gets the accent background and bold
                // black text.
                val isSelected = selectedDay == index
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(PhoneDimens.pillCornerRadius))
                        .background(if (isSelected) EkhonColors.accent else EkhonColors.surface)
                        .selectable(isSelected) { viewModel.selectDay(index) }
                        .padding(horizontal = 20.dp, vertical = 8.dp)
                ) {
                    Text(label, color = if (isSelected) Color.Black else EkhonColors.textSecondary, fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }

        // Small gap between the day tabs and the guide content below.
        Spacer(Modifier.height(PhoneDimens.smallSpacing))

        when {
            // The loading text appears only when nothing is held yet. During a reload with
            // existing programmes, the list stays on screen instead of flashing the loading
            // message.
            isLoading && programmes.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Loading TV Guide…", color = EkhonColors.textSecondary, fontSize = 14.sp)
                }
            }
            // Reached when loading has finished and the map is still empty, so the screen shows
            // the no-results message.
            programmes.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.no_results), color = EkhonColors.textSecondary, fontSize = 14.sp)
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = PhoneDimens.screenPadding, vertical = PhoneDimens.smallSpacing),
                    verticalArrangement = Arrangement.spacedBy(PhoneDimens.smallSpacing)
                ) {
                    // Keys are sorted ascending so channels appear in numeric order whatever the
                    // map's iteration order. The emptyList fallback covers a key with no entry,
                    // which yields a row with no chips.
                    items(programmes.keys.sorted()) { channelNumber ->
                        PhoneEpgChannelRow(channelNumber, programmes[channelNumber] ?: emptyList(), onChannelClick = { onChannelClick(channelNumber) })
                    }
                }
            }
        }
    }
}

/**
 * One rounded card per channel: a tappable header row above a horizontally scrolling strip of that
 * channel's programmes.
 */
@Composable
private fun PhoneEpgChannelRow(channelNumber: Int, programmes: List<ProgrammeResponse>, onChannelClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(PhoneDimens.smallCornerRadius)).background(EkhonColors.surface)) {
        // Only this header row is clickable, so taps on the chip strip below do not trigger
        // onChannelClick.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onChannelClick() }.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(channelNumber.toString(), color = EkhonColors.accent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(12.dp))
            val ch = programmes.firstOrNull()?.let { it.titleBn ?: it.title }
            // The header label is built from the channel number alone, as "CH " followed by the
            // number.
            Text("CH $channelNumber", color = EkhonColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
        LazyRow(
            modifier = Modifier.padding(bottom = 8.dp),
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Chips appear in the order the list already has; no sorting happens here.
            items(programmes) { prog ->
                PhoneEpgProgrammeChip(prog)
            }
        }
    }
}

/**
 * A fixed-width card for one programme: a genre-coloured bar beside two single-line titles.
 */
@Composable
private fun PhoneEpgProgrammeChip(programme: ProgrammeResponse) {
    // The fixed 160 dp width keeps every chip the same size, and maxLines = 1 below cuts off
    // longer titles instead of letting them wrap.
    Box(
        modifier = Modifier
            .width(160.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(EkhonColors.surfaceVariant)
            .padding(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null genre is passed to genreColor as an empty string.
            Box(modifier = Modifier.width(3.dp).height(32.dp).background(EkhonColors.genreColor(programme.genre ?: ""), RoundedCornerShape(2.dp)))
            Spacer(Modifier.width(8.dp))
            Column {
                // The first line prefers titleBn and falls back to title. The second line always
                // shows title, so when titleBn is null both lines show the same text.
                Text(programme.titleBn ?: programme.title, color = EkhonColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                Text(programme.title, color = EkhonColors.textSecondary, fontSize = 10.sp, maxLines = 1)
            }
        }
    }
}
