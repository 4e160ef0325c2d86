/*
 * Gson model of a channel saved as a favourite under a profile.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Only id, profileId and channelId are declared non-null; the channel number, names and logo URL
 * may be absent.
 */
data class FavouriteResponse(
    val id: String,
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("channel_number") val channelNumber: Int?,
    val name: String?,
    @SerializedName("name_bn") val nameBn: String?,
    @SerializedName("logo_url") val logoUrl: String?
)
