/*
 * Reports whether a pairing code matched and which TV device it paired.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class VerifyPairingCodeData(
    val paired: Boolean,
    @SerializedName("tv_device_id") val tvDeviceId: String
)
