/*
 * Draws the TV guide screen from the state flows of EpgViewModel: a title row with a staleness
 * badge, three day tabs, and one row per channel holding horizontally scrolling programme cards.
 * EpgScreen collects the view-model state and passes each channel's programme list to
 * EpgChannelRow, which renders each programme with EpgProgrammeCard. Day changes go back through
 * viewModel.selectDay, and the screen recomposes from whatever programmesByChannel then emits.
 * Every card click reports only the channel id upward.
 */
package com.mirelix.ui.epg

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.data.api.models.ProgrammeResponse
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.LoadingScreen

@Composable
fun EpgScreen(
    onChannelClick: (Int) -> Unit   = {},
    onBack:         () -> Unit      = {},
    viewModel:      EpgViewModel    = hiltViewModel(),
) {
    // Each collectAsState subscription recomposes the screen whenever its flow emits, so the grid,
    // tabs and badge always reflect the latest view-model values.
    val programmes  by viewModel.programmesByChannel.collectAsState()
    val meta        by viewModel.meta.collectAsState()
    val isLoading   by viewModel.isLoading.collectAsState()
    val selectedDay by viewModel.selectedDay.collectAsState()
    val lastFetchAge by viewModel.lastFetchAgeMs.collectAsState()

    // The full-screen loader appears only while loading with no data yet, so a refresh with
    // programmes already present keeps the grid visible instead of blanking it.
    if (isLoading && programmes.isEmpty()) {
        LoadingScreen("টিভি গাইড লোড হচ্ছে…")
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.Background)
            .padding(top = 24.dp)
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 48.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "টিভি গাইড",
                color = EkhonColors.TextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )

            // Stale indicator
            val ageMinutes = (lastFetchAge / 60_000).toInt()
            // The badge shows when meta flags staleness or the last fetch is older than 15 minutes
            // (900,000 ms), but never when the age is under a whole minute. For example, an age of
            // 20 minutes reads 20 minutes, 125 minutes reads 2 hours because of integer division,
            // and a stale flag with a 30-second age shows nothing.
            if ((meta?.isStale == true || lastFetchAge > 15 * 60_000L) && ageMinutes > 0) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(EkhonColors.Warning.copy(alpha = 0.2f))
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    Text(
                        text     = if (ageMinutes < 60)
                            "শেষ আপডেট: $ageMinutes মিনিট আগে"
                        else
                            "শেষ আপডেট: ${ageMinutes / 60} ঘণ্টা আগে",
                        color    = EkhonColors.Warning,
                        fontSize = 12.sp
                    )
                }
            }
        }

        // Day tabs
        LazyRow(
            modifier = Modifier.padding(horizontal = 48.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The tab index 0, 1 or 2 is what selectDay receives and what selectedDay is compared
            // against, so the order of these labels fixes which day each index means.
            val dayLabels = listOf("আজ", "আগামীকাল", "পরশু")
            // Selection only changes the label's colour and weight. FocusableCard is not told
            // which tab is selected.
            items(dayLabels.size) { idx ->
                FocusableCard(
                    onClick = { viewModel.selectDay(idx) },
                ) {
                    Text(
                        dayLabels[idx],
                        modifier   = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        color      = if (selectedDay == idx) EkhonColors.Background else EkhonColors.TextPrimary,
                        fontSize   = 14.sp,
                        fontWeight = if (selectedDay == idx) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }

        // EPG grid — scrollable rows of channels
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Group by channel
            val channelsToShow = programmes.keys.sorted()

            // The keys are sorted ascending, so rows appear by channel number regardless of map
            // order. The elvis fallback only satisfies the nullable map lookup, since each key
            // comes from the same map.
            items(channelsToShow) { channelId ->
                EpgChannelRow(
                    channelNumber = channelId,
                    programmes    = programmes[channelId] ?: emptyList(),
                    onChannelClick = { onChannelClick(channelId) },
                )
            }
        }
    }
}

/**
 * Lays out one channel as a fixed 72 dp row: an 80 dp number badge on the left and a lazily
 * scrolled strip of programme cards filling the rest. Every card in the row calls the same channel
 * callback, so choosing any programme opens the channel rather than that programme.
 */
@Composable
private fun EpgChannelRow(
    channelNumber:  Int,
    programmes:     List<ProgrammeResponse>,
    onChannelClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Channel number badge
        Box(
            modifier = Modifier
                .width(80.dp)
                .fillMaxHeight()
                .background(EkhonColors.Surface)
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text       = "$channelNumber",
                color      = EkhonColors.Accent,
                fontSize   = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // Programme cards
        LazyRow(
            modifier = Modifier
                .weight(1f)
                .padding(start = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Cards follow the list order as given and each has a fixed width, so card width does
            // not reflect programme duration.
            items(programmes) { programme ->
                EpgProgrammeCard(
                    programme = programme,
                    onClick   = onChannelClick,
                )
            }
        }
    }
}

@Composable
private fun EpgProgrammeCard(
    programme: ProgrammeResponse,
    onClick:   () -> Unit,
) {
    // Genre matching is exact and case-sensitive. Any other value, for example "News" or an absent
    // genre, falls to the secondary text colour.
    val genreColor = when (programme.genre) {
        "news"          -> EkhonColors.GenreNews
        "sports"        -> EkhonColors.GenreSports
        "movies"        -> EkhonColors.Secondary
        "drama"         -> EkhonColors.GenreEntertainment
        "religious"     -> EkhonColors.GenreReligious
        else            -> EkhonColors.TextSecondary
    }

    FocusableCard(
        onClick  = onClick,
        modifier = Modifier
            .width(200.dp)
            .fillMaxHeight(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(EkhonColors.Surface)
                .padding(8.dp)
        ) {
            // Genre indicator bar
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .align(Alignment.CenterStart)
                    .background(genreColor, RoundedCornerShape(2.dp))
            )

            // The 12 dp start padding keeps the text clear of the 3 dp genre bar that shares the
            // same start-aligned slot in the Box.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .align(Alignment.CenterStart)
            ) {
                // The first line prefers titleBn and falls back to title, while the second line
                // always shows title. When titleBn is null, the same text therefore appears on
                // both lines.
                Text(
                    text     = programme.titleBn ?: programme.title,
                    color    = EkhonColors.TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
                Text(
                    text     = programme.title,
                    color    = EkhonColors.TextSecondary,
                    fontSize = 11.sp,
                    maxLines = 1,
                )
            }
        }
    }
}
