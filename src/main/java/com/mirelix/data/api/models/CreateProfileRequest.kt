/*
 * Request body for creating a profile on a device; Kotlin defaults fill avatar, language, text
 * size and contrast when the caller leaves them out.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class CreateProfileRequest(
    @SerializedName("device_id") val deviceId: String,
    val name: String,
    @SerializedName("name_bn") val nameBn: String? = null,
    val avatar: String = "default",
    val pin: String? = null,
    val language: String = "bn",
    @SerializedName("text_size") val textSize: String = "normal",
    @SerializedName("high_contrast") val highContrast: Boolean = false,
    @SerializedName("default_sleep_minutes") val defaultSleepMinutes: Int? = null
)
