/*
 * Holds one remote command parsed by Gson, mapping the snake_case phone_device_id and created_at
 * keys to camelCase properties.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class RemoteCommandData(
    val id: String,
    val command: String,
    @SerializedName("phone_device_id") val phoneDeviceId: String,
    @SerializedName("created_at") val createdAt: String
)
