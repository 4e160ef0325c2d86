/*
 * Describes one linked device; linkedAt stays a raw string and may be null.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class LinkedDeviceResponse(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("linked_at") val linkedAt: String?
)
