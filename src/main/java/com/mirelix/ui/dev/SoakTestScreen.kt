/*
 * Renders a developer screen that runs a soak test through SoakTestViewModel and shows its live
 * state. SoakTestScreen collects six StateFlows into Compose state, so each emission recomposes
 * the header, progress bar, summary counts and results table. startSoakTest is the only view-model
 * method the screen calls, and leaving the screen is handed to the caller through onBack. Each
 * entry in results becomes one SoakTestResultRow, whose column widths mirror the table header so
 * the two stay aligned.
 */
package com.mirelix.ui.dev

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens

@Composable
fun SoakTestScreen(
    onBack: () -> Unit = {},
    viewModel: SoakTestViewModel = hiltViewModel()
) {
    // Collection lasts as long as this composable is in the composition, so the screen follows the
    // view model while shown.
    val results by viewModel.results.collectAsState()
    // isRunning decides both whether the Start button appears and whether the progress block is
    // drawn.
    val isRunning by viewModel.isRunning.collectAsState()
    // progress is read as a fraction of the full width: 0.25 draws a quarter-width bar and the
    // label shows 25%.
    val progress by viewModel.progress.collectAsState()
    // currentChannel may be null, in which case the label shows "..." instead of a channel.
    val currentChannel by viewModel.currentChannel.collectAsState()
    val successCount by viewModel.successCount.collectAsState()
    val failureCount by viewModel.failureCount.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.Background)
            .padding(EkhonDimens.ScreenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Soak Test",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                color = EkhonColors.TextPrimary,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp))  {
                // Hiding Start while a run is active keeps this screen from launching a second run
                // on top of the first.
                if (!isRunning) {
                    FocusableCard(onClick = { viewModel.startSoakTest() }) {
                        Text("Start Test")
                    }
                }
                FocusableCard(onClick = onBack) {
                    Text("Back")
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Progress
        if (isRunning) {
            // The outer Box is the track; the inner Box fills the progress fraction of its width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(EkhonColors.Surface)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progress)
                        .background(EkhonColors.Primary)
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // toInt truncates rather than rounds, so a progress of 0.999 reads as 99%.
            Text(
                text = "Testing: ${currentChannel ?: "..."} (${(progress * 100).toInt()}%)",
                fontSize = 14.sp,
                color = EkhonColors.TextSecondary,
            )
        }

        // Summary stats
        if (results.isNotEmpty()) {
            // The summary appears only once at least one result exists.
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Total is the size of the results list, while Pass and Fail come from the view
                // model's own counters rather than being counted from the list.
                Text(
                    text = "Total: ${results.size}",
                    fontSize = 16.sp,
                    color = EkhonColors.TextPrimary,
                )
                Text(
                    text = "Pass: $successCount",
                    fontSize = 16.sp,
                    color = EkhonColors.Success,
                    fontWeight = FontWeight.Bold,
                )
                // The Fail count turns to the error colour only when it is above zero.
                Text(
                    text = "Fail: $failureCount",
                    fontSize = 16.sp,
                    color = if (failureCount > 0) EkhonColors.Error else EkhonColors.TextSecondary,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Table header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(EkhonColors.Surface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // These widths (48, weighted, 120, 100, 60, 48 dp), the 8.dp spacing and the 12.dp
            // horizontal padding must match SoakTestResultRow, or header and rows drift out of
            // line.
            Text("CH", fontSize = 12.sp, color = EkhonColors.TextSecondary, modifier = Modifier.width(48.dp))
            // The weighted Name column takes whatever width the fixed columns leave.
            Text("Name", fontSize = 12.sp, color = EkhonColors.TextSecondary, modifier = Modifier.weight(1f))
            Text("Strategy", fontSize = 12.sp, color = EkhonColors.TextSecondary, modifier = Modifier.width(120.dp))
            Text("Action", fontSize = 12.sp, color = EkhonColors.TextSecondary, modifier = Modifier.width(100.dp))
            Text("Time", fontSize = 12.sp, color = EkhonColors.TextSecondary, modifier = Modifier.width(60.dp))
            Text("Result", fontSize = 12.sp, color = EkhonColors.TextSecondary, modifier = Modifier.width(48.dp))
        }

        // Results list
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Because the LazyColumn has weight(1f), it gets the Column's leftover height, so only
            // the rows scroll while the header, progress and table header stay put.
            items(results) { result ->
                SoakTestResultRow(result)
            }
        }
    }
}

/**
 * Draws one table row for a single ChannelTestResult, using the same columns as the header in
 * SoakTestScreen.
 */
@Composable
private fun SoakTestResultRow(result: SoakTestViewModel.ChannelTestResult) {
    // Failed rows get a faint tint of the error colour at 10% alpha, and passing rows blend into
    // the screen background.
    val backgroundColor = when {
        result.success -> EkhonColors.Background
        else -> EkhonColors.Error.copy(alpha = 0.1f)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${result.channelNumber}",
            fontSize = 14.sp,
            color = EkhonColors.Accent,
            modifier = Modifier.width(48.dp),
            fontWeight = FontWeight.Bold,
        )
        // maxLines = 1 keeps long channel names from making a row taller than the others.
        Text(
            text = result.channelName,
            fontSize = 13.sp,
            color = EkhonColors.TextPrimary,
            modifier = Modifier.weight(1f),
            maxLines = 1,
        )
        Text(
            text = result.strategy,
            fontSize = 12.sp,
            color = EkhonColors.TextSecondary,
            modifier = Modifier.width(120.dp),
        )
        // Only "PlayHls" and "LaunchIntent" get their own colours; any other actionType string is
        // shown in the error colour.
        Text(
            text = result.actionType,
            fontSize = 12.sp,
            color = when (result.actionType) {
                "PlayHls" -> EkhonColors.Success
                "LaunchIntent" -> EkhonColors.Info
                else -> EkhonColors.Error
            },
            modifier = Modifier.width(100.dp),
        )
        // durationMs is printed as is with an ms suffix, so 1532 shows as "1532ms".
        Text(
            text = "${result.durationMs}ms",
            fontSize = 12.sp,
            color = EkhonColors.TextSecondary,
            modifier = Modifier.width(60.dp),
        )
        // The PASS or FAIL label and its colour follow the same success flag as the row
        // background.
        Text(
            text = if (result.success) "PASS" else "FAIL",
            fontSize = 12.sp,
            color = if (result.success) EkhonColors.Success else EkhonColors.Error,
            modifier = Modifier.width(48.dp),
            fontWeight = FontWeight.Bold,
        )
    }
}
