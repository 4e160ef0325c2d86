/*
 * Wraps the plan list found under the top-level data key of the JSON body.
 */
package com.mirelix.data.api.models

data class PlansListResponse(
    val data: List<PlanResponse>
)
