package com.mirelix.ui.watchlater

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.data.api.models.ReminderResponse
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard

/**
 * Card body for one reminder, held as a composable lambda that keeps the reminder and cancel
 * callback it was built with.
 */
private class ReminderCardContent(
    private val reminder: ReminderResponse,
    private val onCancel: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val reminder = reminder
        val onCancel = onCancel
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

}
