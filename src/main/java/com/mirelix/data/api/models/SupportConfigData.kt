package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

// ── System / Support ─────────────────────────────────────────────────────────────────────

data class SupportConfigData(
    @SerializedName("support_url")   val supportUrl: String,
    @SerializedName("support_email") val supportEmail: String
)
