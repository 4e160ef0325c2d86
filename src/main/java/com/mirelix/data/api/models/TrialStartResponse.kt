/*
 * Wraps the trial-start results under a single data field.
 */
package com.mirelix.data.api.models

data class TrialStartResponse(
    val data: TrialStartData
)
