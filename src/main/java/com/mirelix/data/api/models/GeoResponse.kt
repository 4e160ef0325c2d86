/*
 * Gson model of a location lookup: a country code plus a precomputed Bangladesh flag.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class GeoResponse(
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("is_bangladesh") val isBangladesh: Boolean
)
