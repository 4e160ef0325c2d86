package com.mirelix.data.api.models

/**
 * Envelope of most API replies: the payload sits under the "data" key.
 */
data class ApiResponse<T>(val data: T)
