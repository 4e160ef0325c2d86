/*
 * Account-registration body for Gson; deviceId may be null, and language defaults to "bn" when the
 * caller omits it.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class RegisterAccountRequest(
    val email: String,
    val password: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("device_id") val deviceId: String? = null,
    val language: String = "bn"
)
