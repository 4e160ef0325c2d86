/*
 * Request body naming a device by its identifier, serialized as "device_id".
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class LinkDeviceRequest(
    @SerializedName("device_id") val deviceId: String
)
