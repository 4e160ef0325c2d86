/*
 * Turns two feature flags plus login and subscription state into gating decisions. Managed
 * checkout applies only when both flags are on. The paywall and the demo timer both start from
 * that check: the paywall also needs a logged-in user without a subscription, while the timer
 * needs only the missing subscription.
 */
package com.mirelix.commercial

object CommercialAccessPolicy {
    fun usesManagedCheckout(
        isCommercialAuthEnabled: Boolean,
        isExternalCheckoutEnabled: Boolean
    ): Boolean {
        return isCommercialAuthEnabled && isExternalCheckoutEnabled
    }

    fun requiresPaywall(
        isCommercialAuthEnabled: Boolean,
        isExternalCheckoutEnabled: Boolean,
        isLoggedIn: Boolean,
        hasActiveSubscription: Boolean
    ): Boolean {
        return usesManagedCheckout(
            isCommercialAuthEnabled = isCommercialAuthEnabled,
            isExternalCheckoutEnabled = isExternalCheckoutEnabled
        ) && isLoggedIn && !hasActiveSubscription
    }

    /**
     * Login state is not consulted here, so a logged-out user with both flags on and no
     * subscription still gets the timer.
     */
    fun shouldStartDemoTimer(
        isCommercialAuthEnabled: Boolean,
        isExternalCheckoutEnabled: Boolean,
        hasActiveSubscription: Boolean
    ): Boolean {
        return usesManagedCheckout(
            isCommercialAuthEnabled = isCommercialAuthEnabled,
            isExternalCheckoutEnabled = isExternalCheckoutEnabled
        ) && !hasActiveSubscription
    }
}
