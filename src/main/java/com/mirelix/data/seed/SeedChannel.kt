/*
 * Holds one channel record as parsed from the seed JSON; property names match the JSON keys, and
 * both stream URLs may be null.
 */
package com.mirelix.data.seed

data class SeedChannel(
    val channel_number: Int,
    val name: String,
    val name_bn: String,
    val slug: String,
    val category: String,
    val youtube_channel_id: String,
    val fallback_intent_uri: String,
    val stream_url: String? = null,
    val bd_stream_url: String? = null,
    val logo_url: String,
    val country: String,
    val is_active: Boolean,
    val bd_only: Boolean = false
)
