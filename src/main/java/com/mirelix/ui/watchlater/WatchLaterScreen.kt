package com.mirelix.ui.watchlater

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.data.api.models.ReminderResponse
import com.mirelix.data.api.models.WatchLaterResponse
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.LoadingScreen
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Saved programmes and VOD, and programme reminders, of the active profile. */
@Composable
fun WatchLaterScreen(
    onChannelClick: (Int) -> Unit,
    onBack: () -> Unit,
    viewModel: WatchLaterViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val profileId = remember {
        context.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE).getString("active_profile_id", null)
    }
    LaunchedEffect(profileId) { profileId?.let { viewModel.setProfileId(it) } }

    if (state.isLoading && profileId != null) {
        LoadingScreen()
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FocusableCard(onClick = onBack) {
                Text(text = "◀ " + stringResource(R.string.back_button), color = EkhonColors.textPrimary,
                    style = scaled(EkhonTypography.labelLarge), modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp))
            }
            Text(text = stringResource(R.string.watch_later), color = EkhonColors.textPrimary,
                style = scaled(EkhonTypography.headlineLarge))
        }
        state.error?.let { Text(text = it, color = EkhonColors.error, style = scaled(EkhonTypography.bodyMedium)) }
        if (state.watchLaterItems.isEmpty() && state.reminders.isEmpty()) {
            Text(text = stringResource(R.string.no_results), color = EkhonColors.textSecondary,
                style = scaled(EkhonTypography.titleLarge))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing)) {
            items(state.watchLaterItems, key = { it.id }) { item ->
                WatchLaterRow(item, onChannelClick, onRemove = { viewModel.removeFromWatchLater(item.id) })
            }
            if (state.reminders.isNotEmpty()) {
                item {
                    Text(text = stringResource(R.string.reminders), color = EkhonColors.textSecondary,
                        style = scaled(EkhonTypography.labelLarge))
                }
            }
            items(state.reminders, key = { it.id }) { reminder ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.weight(1f)) {
                        // Cancels by reminder id alone.
                        ReminderCard(reminder, onCancel = { viewModel.cancelReminder(reminder.id) })
                    }
                    // With no channel number there is nothing to tune to, so the click does nothing.
                    FocusableCard(onClick = { if (reminder.channelNumber != null) onChannelClick(reminder.channelNumber) }) {
                        Text(text = "▶", color = EkhonColors.textPrimary, style = scaled(EkhonTypography.titleLarge),
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun WatchLaterRow(item: WatchLaterResponse, onChannelClick: (Int) -> Unit, onRemove: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FocusableCard(onClick = { item.channelNumber?.let(onChannelClick) }, modifier = Modifier.weight(1f)) {
            Column(Modifier.fillMaxWidth().background(EkhonColors.surface).padding(16.dp)) {
                Text(text = item.vodTitleBn ?: item.vodTitle ?: item.programmeTitleBn ?: item.programmeTitle ?: "",
                    color = EkhonColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium, maxLines = 2)
                Text(text = listOfNotNull(item.channelName, item.programmeStart?.let { formatReminderTime(it) }).joinToString(" · "),
                    color = EkhonColors.textSecondary, fontSize = 13.sp)
            }
        }
        FocusableCard(onClick = onRemove) {
            Text(text = "✕", color = EkhonColors.error, style = scaled(EkhonTypography.titleLarge),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp))
        }
    }
}

/** ISO-8601 UTC time ("2026-07-06T18:30:00Z") shown in local time, e.g. "6 Jul, 11:30 PM"; unparsable text is shown as is. */
fun formatReminderTime(isoTime: String): String {
    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val date = try { parser.parse(isoTime.take(19)) } catch (e: Exception) { null } ?: return isoTime
    return SimpleDateFormat("d MMM, h:mm a", Locale.getDefault()).format(date)
}

/**
 * Card body for one reminder.
 */
@Composable
private fun ReminderCard(reminder: ReminderResponse, onCancel: () -> Unit) {
    Box(
            modifier =
                    Modifier
                            .fillMaxWidth()
                            .background(EkhonColors.surface)
                            .padding(16.dp),
            contentAlignment = Alignment.TopStart,
    ) {
        Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
        ) {
            Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
            ) {
                // The number badge is left out when the reminder has no channel number, so no
                // empty or "null" badge is drawn.
                if (reminder.channelNumber != null) {
                    Box(
                            modifier =
                                    Modifier
                                            .clip(RoundedCornerShape(4.dp))
                                            .background(EkhonColors.accent)
                                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text(
                                text = reminder.channelNumber.toString(),
                                color = Color.Black,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                        )
                    }
                }
                // The Bengali channel name wins, then the English one; with neither, an empty
                // text keeps the row's layout.
                Text(
                        text = reminder.channelNameBn ?: reminder.channelName ?: "",
                        color = EkhonColors.textSecondary,
                        fontSize = 13.sp,
                )
            }
            // The title uses the same Bengali-then-English fallback and is capped at two lines
            // so a long title cannot push the cancel button down.
            Text(
                    text =
                            reminder.programmeTitleBn
                                    ?: reminder.programmeTitle
                                            ?: "",
                    color = EkhonColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
            )
            // The time line is left out entirely rather than formatted from a missing start
            // time.
            if (reminder.startTime != null) {
                Text(
                        text = formatReminderTime(reminder.startTime),
                        color = EkhonColors.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                )
            }

            // Cancel is the only focusable element in the card, so D-pad focus and clicks land
            // here.
            FocusableCard(onClick = onCancel) {
                Text(
                        text = "❌ Cancel Reminder",
                        color = Color(0xFFEF4444),
                        fontSize = 13.sp,
                )
            }
        }
    }
}
