/*
 * Holds a checkout session's id, checkout URL and publishable key, read from snake_case JSON keys.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class CheckoutSessionData(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("checkout_url") val checkoutUrl: String,
    @SerializedName("publishable_key") val publishableKey: String
)
