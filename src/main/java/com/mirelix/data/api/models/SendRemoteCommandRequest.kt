package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

// ── Remote Control ─────────────────────────────────────────────────────────────

data class SendRemoteCommandRequest(
    @SerializedName("tv_device_id") val tvDeviceId: String,
    @SerializedName("phone_device_id") val phoneDeviceId: String,
    val command: Map<String, Any?>
)
