/*
 * Models one client error report for JSON; only errorCode and message must be given, and every
 * other field defaults to null.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class ClientError(
    @SerializedName("error_code") val errorCode: String,
    @SerializedName("channel_id") val channelId: String? = null,
    val message: String,
    @SerializedName("stack_trace") val stackTrace: String? = null,
    val context: Map<String, Any>? = null,
    @SerializedName("resolution_attempted") val resolutionAttempted: String? = null,
    @SerializedName("resolution_outcome") val resolutionOutcome: String? = null,
    val timestamp: String? = null
)
