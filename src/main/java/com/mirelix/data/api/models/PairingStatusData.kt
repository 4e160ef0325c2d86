package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Pairing status result
 */
data class PairingStatusData(
    val paired: Boolean,
    @SerializedName("phone_device_id") val phoneDeviceId: String? = null,
    val expired: Boolean? = null
)
