/*
 * Pairing code whose lifetime arrives twice: as a relative expiresIn count and an absolute
 * expiresAt string.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class PairingCodeData(
    val code: String,
    @SerializedName("expires_in") val expiresIn: Int,
    @SerializedName("expires_at") val expiresAt: String
)
