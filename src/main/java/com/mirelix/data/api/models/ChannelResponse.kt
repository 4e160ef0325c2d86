/*
 * Holds one channel as decoded from a JSON object by Gson, with the SerializedName annotations
 * mapping snake_case keys onto camelCase properties. Besides identity and display fields, it
 * carries several stream locations (resolvedUrl with its per-quality map, lastGoodUrl,
 * fallbackIntentUri, and bdStreamUrl with its own header map), along with resolver status fields.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers must pass every property that lacks a default. Properties with defaults may be
 * left out, for example validationStatus, which falls back to "verified", and isResolverHealthy,
 * which falls back to true.
 */
data class ChannelResponse(
    val id: String,
    @SerializedName("channel_number") val channelNumber: Int,
    val name: String,
    @SerializedName("name_bn") val nameBn: String?,
    val slug: String,
    val category: String,
    @SerializedName("youtube_channel_id") val youtubeChannelId: String?,
    @SerializedName("resolved_via") val resolvedVia: String? = null,
    @SerializedName("resolved_at") val resolvedAt: String? = null,
    @SerializedName("last_good_at") val lastGoodAt: String? = null,
    @SerializedName("youtube_live_video_id") val youtubeLiveVideoId: String? = null,
    @SerializedName("resolved_url") val resolvedUrl: String?,
    @SerializedName("resolved_qualities") val resolvedQualities: Map<String, String>?,
    @SerializedName("last_good_url") val lastGoodUrl: String?,
    @SerializedName("fallback_intent_uri") val fallbackIntentUri: String?,
    @SerializedName("logo_url") val logoUrl: String?,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("has_captions") val hasCaptions: Boolean,
    @SerializedName("validation_status") val validationStatus: String? = "verified",
    @SerializedName("is_resolver_healthy") val isResolverHealthy: Boolean = true,
    @SerializedName("bd_stream_url") val bdStreamUrl: String? = null,
    @SerializedName("bd_stream_headers") val bdStreamHeaders: Map<String, String>? = null,
    @SerializedName("bd_only") val bdOnly: Boolean = false
)
