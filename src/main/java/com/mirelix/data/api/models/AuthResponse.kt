/*
 * Authentication reply that pairs the account data with a token string.
 */
package com.mirelix.data.api.models

data class AuthResponse(
    val data:  AccountResponse,
    val token: String,
)
