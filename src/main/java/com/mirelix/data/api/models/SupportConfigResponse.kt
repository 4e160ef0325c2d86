/*
 * Matches JSON whose support settings sit under a top-level data key.
 */
package com.mirelix.data.api.models

data class SupportConfigResponse(val data: SupportConfigData)
