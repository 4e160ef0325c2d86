/*
 * Holds one subscription record parsed by Gson, with SerializedName mapping each snake_case JSON
 * key to a camelCase property.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Only expiresAt, cancelledAt and notes are declared nullable, so a JSON null or missing key fits
 * their types.
 */
data class SubscriptionResponse(
    val id: String,
    @SerializedName("account_id") val accountId: String,
    @SerializedName("plan_id") val planId: String,
    val status: String,
    @SerializedName("started_at") val startedAt: String,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("cancelled_at") val cancelledAt: String?,
    val notes: String?,
    @SerializedName("created_by") val createdBy: String
)
