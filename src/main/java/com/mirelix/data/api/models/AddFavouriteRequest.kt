/*
 * Request body to favourite a channel, where sortOrder defaults to 0 when omitted.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class AddFavouriteRequest(
    @SerializedName("channel_id")  val channelId: String,
    @SerializedName("sort_order")  val sortOrder: Int = 0,
)
