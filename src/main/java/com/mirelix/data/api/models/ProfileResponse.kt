package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

// ============================================================================
// PROFILE MODELS
// ============================================================================

data class ProfileResponse(
    val id: String,
    @SerializedName("device_id") val deviceId: String,
    val name: String,
    @SerializedName("name_bn") val nameBn: String?,
    val avatar: String,
    val language: String,
    @SerializedName("text_size") val textSize: String,
    @SerializedName("high_contrast") val highContrast: Boolean,
    @SerializedName("default_sleep_minutes") val defaultSleepMinutes: Int?
)
