/*
 * Account fields parsed from JSON, where SerializedName maps snake_case keys such as display_name
 * onto camelCase properties.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class AccountResponse(
    val id:         String,
    val email:      String,
    @SerializedName("display_name") val displayName: String,
    val language:   String,
    @SerializedName("is_verified") val isVerified: Boolean,
)
