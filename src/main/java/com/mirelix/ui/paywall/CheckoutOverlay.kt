/*
 * Draws a modal checkout dialog whose contents depend only on the CheckoutState the caller passes
 * in. CheckoutOverlay paints a dimmed full-screen backdrop and a fixed-width card, then picks one
 * of five private content composables based on the state. User actions leave only through the
 * callback lambdas, so the caller must move the state between options, loading, QR, success and
 * error. The back key and every Cancel or Close button call onDismiss, while reaching
 * PaymentSuccess calls onPaymentConfirmed.
 */
package com.mirelix.ui.paywall

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/**
 * Entry point for the checkout flow; the overlay keeps no state of its own beyond animation
 * clocks, so the same state always produces the same screen.
 */
@Composable
fun CheckoutOverlay(
    state: CheckoutState,
    onScanToPay: () -> Unit,
    onPayOnDevice: () -> Unit,
    onDismiss: () -> Unit,
    onPaymentConfirmed: () -> Unit
) {
    // Returning before BackHandler is registered means a hidden overlay does not capture the back
    // key, so back presses reach whatever handler sits below it.
    if (state is CheckoutState.Hidden) return

    // Back calls onDismiss in every visible state, including Loading and PaymentSuccess, which
    // have no on-screen button to leave.
    BackHandler { onDismiss() }

    // The backdrop covers the whole screen at 85% black and centers the card over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center
    ) {
        // Padding comes after clip and background, so the 32dp inset falls inside the rounded
        // surface rather than around it.
        Box(
            modifier = Modifier
                .width(500.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(EkhonColors.surface)
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // The else branch draws an empty card for any state not matched here; Hidden never
            // reaches this point because of the early return.
            when (state) {
                is CheckoutState.OptionsShown -> OptionsContent(
                    planName = state.planName,
                    onScanToPay = onScanToPay,
                    onPayOnDevice = onPayOnDevice,
                    onDismiss = onDismiss
                )
                is CheckoutState.Loading -> LoadingContent()
                is CheckoutState.QrDisplayed -> QrContent(state = state, onDismiss = onDismiss)
                is CheckoutState.PaymentSuccess -> {
                    // The success view stays on screen for as long as the caller keeps the state
                    // at PaymentSuccess.
                    SuccessContent()
                    // Keyed on Unit, the effect runs once when this branch enters composition and
                    // is not repeated by recompositions. Leaving the branch and entering it again
                    // would fire onPaymentConfirmed a second time.
                    LaunchedEffect(Unit) { onPaymentConfirmed() }
                }
                is CheckoutState.Error -> ErrorContent(message = state.message, onDismiss = onDismiss)
                else -> {}
            }
        }
    }
}

@Composable
private fun OptionsContent(
    planName: String,
    onScanToPay: () -> Unit,
    onPayOnDevice: () -> Unit,
    onDismiss: () -> Unit
) {
    // Lays out the plan title, the prompt, the two payment choices and Cancel top to bottom with
    // 20dp gaps.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Text(
            text = planName,
            color = EkhonColors.accent,
            style = EkhonTypography.headlineLarge.scaled(),
            fontWeight = FontWeight.Bold
        )

        Text(
            text = stringResource(R.string.choose_payment_method),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodyLarge.scaled()
        )

        // The two payment options sit side by side in this order, Scan first and then Pay on this
        // Device, each wired directly to its own callback.
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            FocusableCard(onClick = onScanToPay) {
                Text("Scan QR to Pay", color = EkhonColors.accent, style = EkhonTypography.labelLarge.scaled())
            }
            FocusableCard(onClick = onPayOnDevice) {
                Text("Pay on this Device", color = EkhonColors.textPrimary, style = EkhonTypography.labelLarge.scaled())
            }
        }

        // Cancel sits below the row of options rather than beside them.
        FocusableCard(onClick = onDismiss) {
            Text("Cancel", color = EkhonColors.textSecondary, style = EkhonTypography.labelLarge.scaled())
        }
    }
}

@Composable
private fun LoadingContent() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The transition is tied to this composable, so it restarts each time the Loading state
        // appears.
        val infiniteTransition = rememberInfiniteTransition(label = "loading")
        // Alpha runs from 0.3 to 1.0 over 800ms and back again with Reverse, so one full pulse
        // takes 1600ms.
        val pulse by infiniteTransition.animateFloat(
            initialValue = 0.3f,
            targetValue = 1.0f,
            animationSpec = infiniteRepeatable(
                animation = tween(800),
                repeatMode = RepeatMode.Reverse
            ),
            label = "pulse"
        )

        Text(
            text = stringResource(R.string.creating_checkout),
            color = EkhonColors.accent,
            style = EkhonTypography.bodyLarge.scaled(),
            modifier = Modifier.alpha(pulse)
        )
    }
}

@Composable
private fun QrContent(state: CheckoutState.QrDisplayed, onDismiss: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = state.planName,
            color = EkhonColors.accent,
            style = EkhonTypography.headlineLarge.scaled(),
            fontWeight = FontWeight.Bold
        )

        // The white 12dp padding frames the code on a light background. 240dp minus 2×12dp leaves
        // a 216dp square, and ContentScale.Fit scales the bitmap into it without changing its
        // aspect ratio.
        Box(
            modifier = Modifier
                .size(240.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            Image(
                bitmap = state.qrBitmap,
                contentDescription = "QR code for payment",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }

        Text(
            text = stringResource(R.string.scan_qr_instruction),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodyLarge.scaled(),
            textAlign = TextAlign.Center
        )

        // This clock is separate from the one in LoadingContent and is slower and subtler: 0.4 to
        // 1.0 over 1000ms each way.
        val infiniteTransition = rememberInfiniteTransition(label = "waiting")
        val waitAlpha by infiniteTransition.animateFloat(
            initialValue = 0.4f,
            targetValue = 1.0f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Reverse
            ),
            label = "waitPulse"
        )

        Text(
            text = stringResource(R.string.waiting_for_payment),
            color = EkhonColors.accent,
            style = EkhonTypography.bodyLarge.scaled(),
            modifier = Modifier.alpha(waitAlpha)
        )

        // These 4dp add to the 16dp spacedBy gap, so Cancel sits 20dp below the waiting text.
        Spacer(Modifier.height(4.dp))

        FocusableCard(onClick = onDismiss) {
            Text("Cancel", color = EkhonColors.textSecondary, style = EkhonTypography.labelLarge.scaled())
        }
    }
}

@Composable
private fun SuccessContent() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The check mark uses a fixed 64sp size without scaled(), so it does not follow the
        // typography scaling applied to the other text.
        Text(
            text = "\u2714",
            color = EkhonColors.success,
            fontSize = 64.sp
        )
        Text(
            text = stringResource(R.string.payment_confirmed),
            color = EkhonColors.success,
            style = EkhonTypography.headlineLarge.scaled(),
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun ErrorContent(message: String, onDismiss: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The message is shown exactly as the caller supplies it, in a hard-coded red instead of a
        // theme color.
        Text(
            text = message,
            color = Color(0xFFEF5350),
            style = EkhonTypography.bodyLarge.scaled(),
            textAlign = TextAlign.Center
        )
        // Close is the only way out of the error view besides back, and it leads to the same
        // onDismiss.
        FocusableCard(onClick = onDismiss) {
            Text("Close", color = EkhonColors.accent, style = EkhonTypography.labelLarge.scaled())
        }
    }
}
