package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

// ── Reminders ────────────────────────────────────────────────────────────────

data class ReminderResponse(
    val id: String,
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("programme_id") val programmeId: String,
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("remind_at") val remindAt: String,
    @SerializedName("programme_title") val programmeTitle: String?,
    @SerializedName("programme_title_bn") val programmeTitleBn: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?,
    @SerializedName("channel_name") val channelName: String?,
    @SerializedName("channel_name_bn") val channelNameBn: String?,
    @SerializedName("channel_number") val channelNumber: Int?,
)
