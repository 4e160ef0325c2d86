package com.mirelix.ui.watchlater

import com.mirelix.data.api.models.ReminderResponse

private class ReminderCancelClick(
    private val onCancelReminder: (String) -> Unit,
    private val reminder: ReminderResponse,
) : () -> Unit {
    override fun invoke() {
        // Cancels by reminder id alone.
        onCancelReminder(reminder.id)
    }
}
