/*
 * Carries a partial profile update; every field defaults to null, so callers set only the values
 * that change.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps camelCase fields such as textSize onto snake_case JSON keys.
 */
data class UpdateProfileRequest(
    val name: String? = null,
    @SerializedName("name_bn") val nameBn: String? = null,
    val avatar: String? = null,
    val pin: String? = null,
    val language: String? = null,
    @SerializedName("text_size") val textSize: String? = null,
    @SerializedName("high_contrast") val highContrast: Boolean? = null,
    @SerializedName("default_sleep_minutes") val defaultSleepMinutes: Int? = null
)
