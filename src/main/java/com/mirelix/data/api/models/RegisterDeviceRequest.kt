/*
 * Device-registration body for Gson: only deviceId is required, deviceType defaults to
 * "android_tv", and the token and version fields default to null when callers omit them.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class RegisterDeviceRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_type") val deviceType: String = "android_tv",
    @SerializedName("fcm_token") val fcmToken: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("app_version_code") val appVersionCode: Int? = null,
)
