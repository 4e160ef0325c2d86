/*
 * Describes one watch-later entry for a profile, read from snake_case JSON keys through
 * SerializedName. Only id and profileId are non-nullable. The other fields fall into a vod group
 * and a programme group, and every one of them is nullable.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class WatchLaterResponse(
    val id: String,
    @SerializedName("profile_id") val profileId: String,

    @SerializedName("vod_id") val vodId: String?,
    @SerializedName("programme_id") val programmeId: String?,
    @SerializedName("vod_title") val vodTitle: String?,
    @SerializedName("vod_title_bn") val vodTitleBn: String?,
    @SerializedName("vod_thumbnail") val vodThumbnail: String?,
    @SerializedName("vod_type") val vodType: String?,
    @SerializedName("vod_duration") val vodDuration: Int?,

    @SerializedName("programme_title") val programmeTitle: String?,
    @SerializedName("programme_title_bn") val programmeTitleBn: String?,
    @SerializedName("programme_start") val programmeStart: String?,
    @SerializedName("programme_end") val programmeEnd: String?,
    @SerializedName("channel_name") val channelName: String?,
    @SerializedName("channel_number") val channelNumber: Int?,

    @SerializedName("created_at") val createdAt: String?
)
