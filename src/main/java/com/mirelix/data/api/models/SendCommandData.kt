/*
 * Holds one Boolean that Gson reads from a JSON object's sent key.
 */
package com.mirelix.data.api.models

data class SendCommandData(val sent: Boolean)
