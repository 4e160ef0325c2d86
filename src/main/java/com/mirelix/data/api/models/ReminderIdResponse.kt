package com.mirelix.data.api.models

/**
 * Id of the reminder that setReminder created.
 */
data class ReminderIdResponse(val id: String)
