/*
 * Metadata read from JSON: a nullable last-updated string, a staleness flag, and counts of
 * channels with and without data.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class EpgMeta(
    @SerializedName("last_updated") val lastUpdated: String?,
    @SerializedName("is_stale") val isStale: Boolean,
    @SerializedName("channels_with_data") val channelsWithData: Int,
    @SerializedName("channels_without_data") val channelsWithoutData: Int
)
