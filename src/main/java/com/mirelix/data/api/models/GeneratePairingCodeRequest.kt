/*
 * Request body carrying a device identifier, serialized under the JSON key "device_id".
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class GeneratePairingCodeRequest(
    @SerializedName("device_id") val deviceId: String
)
