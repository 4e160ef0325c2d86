package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

// ── Reminders ─────────────────────────────────────────────────────────────────

data class SetReminderRequest(
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("programme_id") val programmeId: String,
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("remind_at") val remindAt: String
)
