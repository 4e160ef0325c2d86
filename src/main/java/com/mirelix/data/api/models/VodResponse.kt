/*
 * Describes one VOD item; id, title, type and source URL are non-nullable, while the other
 * descriptive fields, including title_bn, may be null.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class VodResponse(
    val id: String,
    val title: String,
    @SerializedName("title_bn") val titleBn: String?,
    val description: String?,
    val type: String,
    val genre: String?,
    @SerializedName("source_url") val sourceUrl: String,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?,
    @SerializedName("duration_seconds") val durationSeconds: Int?,
    val year: Int?
)
