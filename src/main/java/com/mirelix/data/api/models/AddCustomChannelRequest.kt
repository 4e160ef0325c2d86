/*
 * Request body for adding a named channel from a source URL, where sourceType defaults to hls and
 * profileId to null.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class AddCustomChannelRequest(
    val name:                      String,
    @SerializedName("source_url")  val sourceUrl: String,
    @SerializedName("source_type") val sourceType: String = "hls",
    @SerializedName("profile_id")  val profileId:  String? = null,
)
