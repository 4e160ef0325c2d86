/*
 * Holds trial-start results; only the subscription is declared non-null.
 */
package com.mirelix.data.api.models

data class TrialStartData(
    val account: AccountResponse?,
    val subscription: SubscriptionResponse,
    val plan: PlanResponse?
)
