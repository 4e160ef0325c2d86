/*
 * Request body naming an item to watch later by VOD id or programme id, both defaulting to null.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class AddWatchLaterRequest(
    @SerializedName("vod_id")       val vodId:       String? = null,
    @SerializedName("programme_id") val programmeId: String? = null,
)
