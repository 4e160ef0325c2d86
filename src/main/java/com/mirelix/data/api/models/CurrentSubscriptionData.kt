/*
 * Pairs a subscription with its plan; plan may be null, subscription may not.
 */
package com.mirelix.data.api.models

data class CurrentSubscriptionData(
    val subscription: SubscriptionResponse,
    val plan: PlanResponse?
)
