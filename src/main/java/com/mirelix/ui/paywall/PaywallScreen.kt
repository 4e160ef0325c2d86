/*
 * Renders the full-screen paywall by collecting the plan list, a checking flag and a checkout
 * state from PaywallViewModel as Compose state, so each new emission redraws the screen. Picking a
 * plan card hands its id and name to the view model, which moves checkoutState forward. The
 * CheckoutOverlay drawn over the main column reads that state and sends the chosen payment path
 * back to the view model. A successful recheck or a confirmed payment ends in
 * onSubscriptionActive, while logout runs the view model's logout before the caller's onLogout.
 */
package com.mirelix.ui.paywall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.data.api.models.PlanResponse
import com.mirelix.ui.components.AppLogo
import com.mirelix.ui.components.AppLogoSize
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

@Composable
fun PaywallScreen(
    onSubscriptionActive: () -> Unit,
    onLogout: () -> Unit,
    viewModel: PaywallViewModel = hiltViewModel(),
) {
    // Each collectAsState subscribes to a view model flow and recomposes this function when that
    // flow emits, so labels and the overlay always reflect the latest value.
    val plans by viewModel.plans.collectAsState()
    val isChecking by viewModel.isChecking.collectAsState()
    val checkoutState by viewModel.checkoutState.collectAsState()

    // The Box stacks its children, so the CheckoutOverlay declared after the Column is drawn on
    // top of it, centred like the rest of the content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
            modifier = Modifier.padding(EkhonDimens.screenPadding),
        ) {
            AppLogo(size = AppLogoSize.Small)
            Spacer(Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.subscription_required),
                color = EkhonColors.textPrimary,
                style = EkhonTypography.headlineLarge.scaled(),
            )
            Text(
                text = stringResource(R.string.subscription_required_detail),
                color = EkhonColors.textSecondary,
                style = EkhonTypography.bodyLarge.scaled(),
            )

            Spacer(Modifier.height(EkhonDimens.smallSpacing))

            // Plan cards
            if (plans.isNotEmpty()) {
                // The row is composed only when at least one plan exists; with an empty list the
                // screen shows just the texts, the spacers and the action buttons.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
                ) {
                    // The click passes both id and name to the view model. The overlay callbacks
                    // below read planId and planName back out of CheckoutState.OptionsShown, so
                    // checkout uses whatever plan that state holds.
                    items(plans) { plan ->
                        FocusableCard(onClick = { viewModel.onPlanSelected(plan.id, plan.name) }) {
                            PlanCard(plan)
                        }
                    }
                }
            }

            Spacer(Modifier.height(EkhonDimens.smallSpacing))

            // Action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onSubscriptionActive is passed into the view model rather than called here, so
                // navigation happens only when the view model decides the recheck succeeded.
                FocusableCard(
                    onClick = { viewModel.recheckSubscription(onSubscriptionActive) },
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(EkhonDimens.smallCornerRadius))
                            .background(EkhonColors.primary)
                            .padding(horizontal = 32.dp, vertical = EkhonDimens.innerPadding),
                    ) {
                        // The label swaps to the checking text while isChecking is true. This
                        // gives feedback during a recheck, but the card stays clickable.
                        Text(
                            text = if (isChecking) stringResource(R.string.checking_subscription)
                            else stringResource(R.string.already_paid),
                            color = Color.White,
                            style = EkhonTypography.bodyLarge.scaled(),
                        )
                    }
                }

                FocusableCard(onClick = { viewModel.contactAdmin() }) {
                    Text(
                        text = stringResource(R.string.contact_admin),
                        color = EkhonColors.textSecondary,
                        style = EkhonTypography.bodyLarge.scaled(),
                    )
                }

                // viewModel.logout() is called before onLogout(), so the view model's logout work
                // starts before the caller navigates away.
                FocusableCard(onClick = {
                    viewModel.logout()
                    onLogout()
                }) {
                    Text(
                        text = stringResource(R.string.logout),
                        color = EkhonColors.textSecondary,
                        style = EkhonTypography.bodyLarge.scaled(),
                    )
                }
            }
        }

        // Checkout options overlay (QR or browser)
        CheckoutOverlay(
            state = checkoutState,
            onScanToPay = {
                val state = checkoutState
                if (state is CheckoutState.OptionsShown) viewModel.startQrCheckout(state.planId, state.planName)
            },
            onPayOnDevice = {
                val state = checkoutState
                if (state is CheckoutState.OptionsShown) viewModel.startBrowserCheckout(state.planId)
            },
            onDismiss = { viewModel.dismissCheckout() },
            onPaymentConfirmed = { onSubscriptionActive() },
        )
    }
}

/**
 * Draws one plan as a fixed-width card. Its 220dp width keeps every card in the LazyRow the same
 * size whatever the text length.
 */
@Composable
private fun PlanCard(plan: PlanResponse) {
    Box(
        modifier = Modifier
            .width(220.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(EkhonColors.surface)
            .padding(24.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // When nameBn is null the headline falls back to name, so the same name then appears
            // twice: once as the headline and once in the line below.
            Text(
                text = plan.nameBn ?: plan.name,
                color = EkhonColors.accent,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = plan.name,
                color = EkhonColors.textSecondary,
                fontSize = 14.sp,
            )
            Spacer(Modifier.height(4.dp))
            // toInt() truncates toward zero, so a currency of "BDT" with priceMonthly 299.9 shows
            // "BDT 299/mo" with no rounding and no decimals.
            Text(
                text = "${plan.currency} ${plan.priceMonthly.toInt()}/mo",
                color = EkhonColors.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            // The yearly line appears only when priceYearly is non-null. It is truncated the same
            // way as the monthly price.
            plan.priceYearly?.let {
                Text(
                    text = "${plan.currency} ${it.toInt()}/yr",
                    color = EkhonColors.textSecondary,
                    fontSize = 16.sp,
                )
            }
            // The description appears only when descriptionBn is non-null; there is no fallback
            // text, so the card simply ends after the prices.
            plan.descriptionBn?.let {
                Text(
                    text = it,
                    color = EkhonColors.textSecondary,
                    fontSize = 13.sp,
                )
            }
        }
    }
}
