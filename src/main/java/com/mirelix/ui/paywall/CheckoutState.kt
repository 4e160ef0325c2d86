/*
 * Closed set of checkout screen states; each variant carries only the data its screen shows, such
 * as a plan id, QR bitmap or error message.
 */
package com.mirelix.ui.paywall

import androidx.compose.ui.graphics.ImageBitmap

sealed interface CheckoutState {
    data object Hidden : CheckoutState
    data object Loading : CheckoutState
    data class OptionsShown(val planId: String, val planName: String) : CheckoutState
    data class QrDisplayed(
        val qrBitmap: ImageBitmap,
        val checkoutUrl: String,
        val planName: String,
    ) : CheckoutState
    data object PaymentSuccess : CheckoutState
    data class Error(val message: String) : CheckoutState
}
