/*
 * Response envelope whose nullable data holds the subscription and plan pair.
 */
package com.mirelix.data.api.models

data class CurrentSubscriptionResponse(
    val data: CurrentSubscriptionData?
)
