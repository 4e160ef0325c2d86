/*
 * Wraps a list of ClientError reports with the sending device's id for JSON.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class ClientErrorBatchRequest(
    val errors: List<ClientError>,
    @SerializedName("device_id") val deviceId: String
)
