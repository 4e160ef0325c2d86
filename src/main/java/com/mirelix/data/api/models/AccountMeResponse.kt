/*
 * Wraps AccountMeData under a single data key, matching the JSON envelope.
 */
package com.mirelix.data.api.models

data class AccountMeResponse(
    val data: AccountMeData,
)
