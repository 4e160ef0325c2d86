package com.mirelix.data.api

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Injects the correct Authorization header into every API request.
 *
 * Logic:
 *   - If user has logged in with an account (account_token exists), use that token.
 *   - Otherwise use the device-generated JWT token.
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val prefs: SharedPreferences
) : Interceptor {

    /**
     * With no stored token the request goes out unchanged; header() replaces any Authorization
     * header the caller already set.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val token    = resolveToken()   // account_token or jwt_token

        val request = if (token != null) {
            original.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            original
        }
        return chain.proceed(request)
    }

    private fun resolveToken(): String? {
        // Account token takes priority over the device token
        val accountToken = prefs.getString(KEY_ACCOUNT_TOKEN, null)
        // A blank account token counts as absent, so the device token is used instead.
        if (!accountToken.isNullOrBlank()) return accountToken

        return prefs.getString(KEY_DEVICE_TOKEN, null)
    }

    companion object {
        private const val KEY_ACCOUNT_TOKEN = "account_token"
        private const val KEY_DEVICE_TOKEN  = "jwt_token"
    }
}
