/*
 * Pairs one page of VOD items with its pagination metadata.
 */
package com.mirelix.data.api.models

data class VodListResponse(
    val data: List<VodResponse>,
    val meta: VodPaginationMeta
)
