package com.mirelix.ui.watchlater

import com.mirelix.data.api.models.ReminderResponse

private class ReminderChannelClick(
    private val reminder: ReminderResponse,
    private val onChannelClick: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // With no channel number there is nothing to tune to, so the click does nothing.
        if (reminder.channelNumber != null) onChannelClick(reminder.channelNumber)
    }
}
