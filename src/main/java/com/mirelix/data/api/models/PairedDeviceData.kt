/*
 * Gson model of a pairing between a TV device and a phone device.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * name and lastUsedAt default to null; isActive has no default.
 */
data class PairedDeviceData(
    val id: String,
    @SerializedName("tv_device_id") val tvDeviceId: String,
    @SerializedName("phone_device_id") val phoneDeviceId: String,
    val name: String? = null,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("last_used_at") val lastUsedAt: String? = null
)
