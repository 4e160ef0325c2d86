/*
 * Holds one programme entry decoded by Gson, with snake_case JSON keys mapped to camelCase
 * properties through @SerializedName; start and end times stay raw strings, left for callers to
 * parse.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class ProgrammeResponse(
    val id: String,
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("channel_number") val channelNumber: Int? = null,
    @SerializedName("channel_name") val channelName: String? = null,
    val title: String,
    @SerializedName("title_bn") val titleBn: String?,
    val description: String?,
    val genre: String?,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("has_subtitles") val hasSubtitles: Boolean,
)
