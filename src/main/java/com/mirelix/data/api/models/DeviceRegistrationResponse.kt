/*
 * Registration reply carrying a required token plus an untyped data payload.
 */
package com.mirelix.data.api.models

data class DeviceRegistrationResponse(
    val data: Any?,
    val token: String
)
