/*
 * Account login credentials, optionally sent with the calling device's identifier, which defaults
 * to null.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class LoginAccountRequest(
    val email: String,
    val password: String,
    @SerializedName("device_id") val deviceId: String? = null
)
