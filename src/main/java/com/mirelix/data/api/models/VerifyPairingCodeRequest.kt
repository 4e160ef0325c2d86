/*
 * Sends a pairing code together with the phone's device id for verification.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class VerifyPairingCodeRequest(
    val code: String,
    @SerializedName("phone_device_id") val phoneDeviceId: String
)
