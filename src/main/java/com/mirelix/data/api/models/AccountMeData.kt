/*
 * Bundles the account, its linked devices, and an optional subscription and plan.
 */
package com.mirelix.data.api.models

data class AccountMeData(
    val account:      AccountResponse,
    val devices:      List<LinkedDeviceResponse>,
    val subscription: SubscriptionResponse?,
    val plan:         PlanResponse?,
)
