/*
 * Holds one watch-history record sent as a Gson-mapped body with snake_case keys; wasAudioOnly is
 * the only field that is non-nullable, and it defaults to false.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class WatchHistoryRequest(
    @SerializedName("channel_id") val channelId: String? = null,
    @SerializedName("vod_id") val vodId: String? = null,
    @SerializedName("duration_watched") val durationWatched: Int? = null,
    @SerializedName("quality_played") val qualityPlayed: String? = null,
    @SerializedName("was_audio_only") val wasAudioOnly: Boolean = false,
    @SerializedName("ended_by") val endedBy: String? = null
)
