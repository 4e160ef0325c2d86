/*
 * Holds one batch of programme listings together with its metadata block.
 */
package com.mirelix.data.api.models

data class EpgResponse(
    val data: List<ProgrammeResponse>,
    val meta: EpgMeta
)
