/*
 * Keeps the signed-in account's session in SharedPreferences and calls the account endpoints of
 * MireLixApi. register and login send credentials, and when the response succeeds with a body,
 * saveAuth stores the token and identity fields. getMe refreshes the identity and subscription
 * fields, and logout clears every key the class writes. The read-only properties read the same
 * preference keys on each access, so they show whatever the last write stored. Each network call
 * returns a Result instead of throwing, and parseErrorBody turns server error bodies into
 * messages.
 */
package com.mirelix.data.repository

import android.content.SharedPreferences

import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.AccountMeData
import com.mirelix.data.api.models.AccountMeResponse
import com.mirelix.data.api.models.AuthResponse
import com.mirelix.data.api.models.LinkDeviceRequest
import com.mirelix.data.api.models.LoginAccountRequest
import com.mirelix.data.api.models.RegisterAccountRequest

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

@Singleton
class AccountRepository @Inject constructor(
    private val api: MireLixApi,
    private val prefs: SharedPreferences
) {
    /**
     * Login state rests only on a stored token; the identity and subscription fields are not
     * checked.
     */
    val isLoggedIn: Boolean
        get() = prefs.getString(KEY_ACCOUNT_TOKEN, null) != null

    val accountToken: String?
        get() = prefs.getString(KEY_ACCOUNT_TOKEN, null)

    val accountEmail: String?
        get() = prefs.getString(KEY_ACCOUNT_EMAIL, null)

    val displayName: String?
        get() = prefs.getString(KEY_DISPLAY_NAME, null)

    val accountId: String?
        get() = prefs.getString(KEY_ACCOUNT_ID, null)

    val hasActiveSubscription: Boolean
        get() = prefs.getBoolean(KEY_HAS_SUBSCRIPTION, false)

    val subscriptionPlanName: String?
        get() = prefs.getString(KEY_SUBSCRIPTION_PLAN, null)

    val subscriptionExpiresAt: String?
        get() = prefs.getString(KEY_SUBSCRIPTION_EXPIRES, null)

    /**
     * Creates an account and, on success, stores the returned session so that isLoggedIn becomes
     * true. language is "bn" when the caller omits it.
     */
    suspend fun register(
        email: String,
        password: String,
        displayName: String,
        deviceId: String,
        language: String = "bn"
    ): Result<AuthResponse> {
        return try {
            val response = api.register(
                RegisterAccountRequest(
                    email = email,
                    password = password,
                    displayName = displayName,
                    deviceId = deviceId,
                    language = language
                )
            )
            // A successful status with an empty body counts as a failure, so no partial session is
            // saved.
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                saveAuth(body)
                Result.success(body)
            } else {
                // The error body is read here inside the try, so a failure while reading it also
                // ends as Result.failure.
                val errorMsg = parseErrorBody(response.errorBody()?.string(), "Registration failed")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Network and conversion exceptions are returned as failures rather than thrown to the
            // caller.
            Result.failure(e)
        }
    }

    suspend fun login(
        email: String,
        password: String,
        deviceId: String
    ): Result<AuthResponse> {
        return try {
            val response = api.login(
                LoginAccountRequest(
                    email = email,
                    password = password,
                    deviceId = deviceId
                )
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                saveAuth(body)
                Result.success(body)
            } else {
                val errorMsg = parseErrorBody(response.errorBody()?.string(), "Login failed")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the HTTP status decides the result; no response body is read and nothing is stored.
     */
    suspend fun linkDevice(deviceId: String): Result<Unit> {
        return try {
            val response = api.linkDevice(LinkDeviceRequest(deviceId = deviceId))
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Failed to link device"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getMe(): Result<AccountMeData> {
        return try {
            val response = api.getMe()
            if (response.isSuccessful && response.body() != null) {
                val data = response.body()!!.data
                val sub = data.subscription
                // Only the exact status "active" counts; a missing subscription or any other
                // status stores false.
                val isActive = sub?.status == "active"
                
                // Prefers nameBn and falls back to name; with no plan both are null, and the
                // stored plan name is removed.
                val planDisplayName = data.plan?.nameBn ?: data.plan?.name
                
                // The subscription keys are written only here; this one apply() updates all six
                // keys together, and a null expiresAt removes the stored expiry.
                prefs.edit()
                    .putString(KEY_ACCOUNT_EMAIL, data.account.email)
                    .putString(KEY_DISPLAY_NAME, data.account.displayName)
                    .putString(KEY_ACCOUNT_ID, data.account.id)
                    .putBoolean(KEY_HAS_SUBSCRIPTION, isActive)
                    .putString(KEY_SUBSCRIPTION_PLAN, planDisplayName)
                    .putString(KEY_SUBSCRIPTION_EXPIRES, sub?.expiresAt)
                    .apply()
                
                Result.success(data)
            } else {
                Result.failure(Exception("Failed to fetch account info"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Clears the session locally only; no API call is made here.
     */
    fun logout() {
        prefs.edit()
            .remove(KEY_ACCOUNT_TOKEN)
            .remove(KEY_ACCOUNT_EMAIL)
            .remove(KEY_DISPLAY_NAME)
            .remove(KEY_ACCOUNT_ID)
            .remove(KEY_HAS_SUBSCRIPTION)
            .remove(KEY_SUBSCRIPTION_PLAN)
            .remove(KEY_SUBSCRIPTION_EXPIRES)
            .apply()
    }

    /**
     * Writes the token, email, display name and id from the auth response; the subscription keys
     * keep their old values until getMe or logout changes them.
     */
    private fun saveAuth(response: AuthResponse) {
        prefs.edit()
            .putString(KEY_ACCOUNT_TOKEN, response.token)
            .putString(KEY_ACCOUNT_EMAIL, response.data.email)
            .putString(KEY_DISPLAY_NAME, response.data.displayName)
            .putString(KEY_ACCOUNT_ID, response.data.id)
            .apply()
    }

    /**
     * Parses the API error body. Handles both simple `{"error":"msg"}` and
     * structured validation errors `{"error":"Validation failed","details":{...}}`.
     */
    private fun parseErrorBody(errorBody: String?, fallback: String): String {
        // A null, empty or whitespace-only body skips JSON parsing and returns the caller's
        // fallback text.
        if (errorBody.isNullOrBlank()) return fallback
        return try {
            val json = JSONObject(errorBody)
            val topError = json.optString("error", "")
            when {
                // Validation error — collect the first error of each field
                topError == "Validation failed" -> {
                    val details = json.optJSONObject("details")
                    if (details != null) {
                        val messages = mutableListOf<String>()
                        // Example: details {"_errors":[],"email":{"_errors":["Invalid
                        // email"]},"password":{"_errors":["Too short","Weak"]}} gives "Invalid
                        // email. Too short". The top-level _errors key is skipped, and only the
                        // first message of each field is kept, in the order keys() yields them.
                        details.keys().forEach { key ->
                            if (key == "_errors") return@forEach
                            val fieldErrors = details.optJSONObject(key)?.optJSONArray("_errors")
                            if (fieldErrors != null && fieldErrors.length() > 0) {
                                messages.add(fieldErrors.getString(0))
                            }
                        }
                        // If no field had a message, the fallback is returned, not "Validation
                        // failed"; when details is absent, the top-level text itself is returned.
                        messages.joinToString(". ").ifEmpty { fallback }
                    } else topError
                }
                topError.isNotBlank() -> topError
                else -> fallback
            }
        } catch (e: Exception) {
            // A body that is not a JSON object, such as an HTML error page, lands here and returns
            // the fallback.
            fallback
        }
    }

    /**
     * These preference keys are shared by the getters, saveAuth, getMe and logout; renaming one
     * would orphan values already saved under the old name.
     */
    companion object {
        private const val KEY_ACCOUNT_TOKEN = "account_token"
        private const val KEY_ACCOUNT_EMAIL = "account_email"
        private const val KEY_DISPLAY_NAME = "account_display_name"
        private const val KEY_ACCOUNT_ID = "account_id"
        private const val KEY_HAS_SUBSCRIPTION = "has_active_subscription"
        private const val KEY_SUBSCRIPTION_PLAN = "subscription_plan_name"
        private const val KEY_SUBSCRIPTION_EXPIRES = "subscription_expires_at"
    }
}
