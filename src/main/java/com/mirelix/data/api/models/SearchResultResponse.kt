package com.mirelix.data.api.models

// ── Search ────────────────────────────────────────────────────────────────────

data class SearchResultResponse(
    val channels: List<ChannelResponse>,
    val programmes: List<ProgrammeResponse>,
    val vod: List<VodResponse>
)
