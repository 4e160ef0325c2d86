/*
 * Describes the page position and totals of a VOD list response.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class VodPaginationMeta(
    val page: Int,
    val limit: Int,
    val total: Int,
    @SerializedName("totalPages") val totalPages: Int
)
