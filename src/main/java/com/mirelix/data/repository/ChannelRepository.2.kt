package com.mirelix.data.repository

import com.mirelix.data.api.models.ChannelResponse
import com.mirelix.data.db.entities.ChannelEntity
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Extension function to map a ChannelResponse (API) to a ChannelEntity (Room).
 * Fields missing from the response fall back to the existing entity, if any.
 */
fun ChannelResponse.toEntity(
    gson: Gson,
    existing: ChannelEntity? = null
): ChannelEntity {
    // Only fields with an `existing` fallback keep old values when the response omits them. The
    // others, such as resolvedUrl, lastGoodUrl and logoUrl, are always overwritten, even with
    // null. A missing validationStatus becomes "verified".
    return ChannelEntity(
        id = id,
        channelNumber = channelNumber,
        name = name,
        nameBn = nameBn,
        slug = slug,
        category = category,
        youtubeChannelId = youtubeChannelId ?: existing?.youtubeChannelId,
        resolvedUrl = resolvedUrl,
        resolvedQualitiesJson = resolvedQualities?.let { gson.toJson(it) },
        lastGoodUrl = lastGoodUrl,
        fallbackIntentUri = fallbackIntentUri ?: existing?.fallbackIntentUri,
        logoUrl = logoUrl,
        isActive = isActive,
        hasCaptions = hasCaptions,
        validationStatus = validationStatus ?: "verified",
        isResolverHealthy = isResolverHealthy,
        // Resolved stream metadata
        resolvedVia = resolvedVia ?: existing?.resolvedVia,
        resolvedAtEpochMs = resolvedAt?.let { parseIso8601ToEpochMs(it) }
            ?: existing?.resolvedAtEpochMs,
        lastGoodAtEpochMs = lastGoodAt?.let { parseIso8601ToEpochMs(it) }
            ?: existing?.lastGoodAtEpochMs,
        youtubeLiveVideoId = youtubeLiveVideoId ?: existing?.youtubeLiveVideoId,
        bdStreamUrl = bdStreamUrl ?: existing?.bdStreamUrl,
        bdStreamHeaders = bdStreamHeaders?.let { gson.toJson(it) } ?: existing?.bdStreamHeaders,
        bdOnly = bdOnly
    )
}

/**
 * Parses an ISO 8601 UTC date string with milliseconds (e.g. "2026-07-06T10:00:00.000Z")
 * to epoch millis. Returns null if the string cannot be parsed.
 */
private fun parseIso8601ToEpochMs(iso: String): Long? {
    return try {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
        // pattern needs exactly three millisecond digits, so "2026-07-06T10:00:00Z" fails to
        // parse.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // 'Z' is a quoted literal, not parsed as a zone, so UTC must be set explicitly.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        sdf.parse(iso)?.time
    } catch (_: Exception) {
        // A null result lets the caller fall back to the existing entity's timestamp.
        null
    }
}
