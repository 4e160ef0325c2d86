/*
 * Holds one priced plan parsed from JSON; Gson maps snake_case keys such as price_monthly through
 * @SerializedName and matches the other fields by name.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * The nullable fields may be absent from the JSON, and features holds values of any type.
 */
data class PlanResponse(
    val id: String,
    val name: String,
    @SerializedName("name_bn") val nameBn: String?,
    val description: String?,
    @SerializedName("description_bn") val descriptionBn: String?,
    @SerializedName("price_monthly") val priceMonthly: Double,
    @SerializedName("price_yearly") val priceYearly: Double?,
    val currency: String,
    @SerializedName("channel_limit") val channelLimit: Int?,
    @SerializedName("max_devices") val maxDevices: Int,
    @SerializedName("max_profiles") val maxProfiles: Int,
    val features: Map<String, Any>?
)
