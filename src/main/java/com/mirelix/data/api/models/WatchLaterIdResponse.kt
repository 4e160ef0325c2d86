package com.mirelix.data.api.models

/**
 * Id of the watch-later entry that addToWatchLater created.
 */
data class WatchLaterIdResponse(val id: String)
