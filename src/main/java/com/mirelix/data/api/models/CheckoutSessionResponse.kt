/*
 * Wraps CheckoutSessionData in an envelope, so the JSON shape is {"data": {...}}.
 */
package com.mirelix.data.api.models

data class CheckoutSessionResponse(
    val data: CheckoutSessionData
)
