/*
 * Picks a theme and navigation graph by device kind and keeps the state that drives them in step
 * with one shared preferences file. At creation it reads a deep-link route and a crash-recovery
 * flag once. Inside Compose it seeds state holders for text size, contrast, sign-in and
 * subscription from preferences. A listener, registered for the life of the composition, updates
 * those holders, and a language change reapplies the locale and recreates the activity. TV devices
 * get the full navigation with all these inputs, while other devices get the phone graph with only
 * the theme settings.
 */
package com.mirelix

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.mirelix.ui.components.EkhonPhoneTheme
import com.mirelix.ui.components.MireLixTheme
import com.mirelix.ui.components.EkhonTextSizes
import com.mirelix.ui.navigation.AppNavigation
import com.mirelix.ui.phone.EkhonPhoneNavGraph
import com.mirelix.util.AppDeepLink
import com.mirelix.util.DeviceType
import com.mirelix.util.LocaleHelper

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    // ── Locale support ─────────────────────────────────────────
    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so every resource the activity loads resolves in the stored
        // locale, and recreate() below passes through here again.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Capture deep link route once at activity creation
        val deepLinkRoute: String? = AppDeepLink.resolveRoute(intent)
        // An automatic restart after a crash (not a crash loop) goes straight to Home
        val skipSplash = (application as MireLixApp).crashRecoveryManager.shouldSkipSplash()

        setContent {
            val prefs = remember {
                getSharedPreferences("babatv_prefs", MODE_PRIVATE)
            }
            // React to in-session preference changes
            var textSizeKey  by remember {
                mutableStateOf(prefs.getString("text_size_scale", "normal") ?: "normal")
            }
            var highContrast by remember {
                mutableStateOf(prefs.getBoolean("high_contrast", false))
            }
            // Reactive login/subscription state — updates live after login/logout
            var isLoggedIn by remember {
                // Signed-in means only that a token string is stored; its content is never checked
                // here.
                mutableStateOf(prefs.getString("account_token", null) != null)
            }
            var hasActiveSubscription by remember {
                mutableStateOf(prefs.getBoolean("has_active_subscription", false))
            }
            // Keyed on prefs, which remember keeps the same, so the listener is added once and
            // removed when the composition is disposed.
            DisposableEffect(prefs) {
                // SharedPreferences keeps listeners by weak reference; the onDispose lambda
                // captures this local, which keeps it reachable while registered.
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                    when (key) {
                        "text_size_scale"         -> textSizeKey  = sp.getString("text_size_scale", "normal") ?: "normal"
                        "high_contrast"           -> highContrast = sp.getBoolean("high_contrast", false)
                        "account_token"           -> isLoggedIn   = sp.getString("account_token", null) != null
                        "has_active_subscription" -> hasActiveSubscription = sp.getBoolean("has_active_subscription", false)
                        "app_language"            -> {
                            val lang = sp.getString("app_language", "bn") ?: "bn"
                            LocaleHelper.setLocale(this@MainActivity, lang)
                            // Recreating rebuilds the composition, so every remembered value above
                            // is read afresh from preferences under the new locale.
                            recreate()
                        }
                        else                      -> {}
                    }
                }
                prefs.registerOnSharedPreferenceChangeListener(listener)
                onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
            }

            val textSizes  = EkhonTextSizes.fromString(textSizeKey)
            // Remembered without keys, so the device check runs once per composition rather than
            // on every recomposition.
            val isTv       = remember { DeviceType.isTv(this@MainActivity) }
            // The first run has no profile yet; the onboarding creates it. Read again at each sign-in
            // or sign-out, as the onboarding may have set a profile since.
            val startWithOnboarding = remember(isLoggedIn) { prefs.getString("active_profile_id", null) == null }

            if (isTv) {
                MireLixTheme(textSizes = textSizes, highContrast = highContrast) {
                    AppNavigation(
                        deepLinkRoute = deepLinkRoute,
                        skipSplash = skipSplash,
                        startWithOnboarding = startWithOnboarding,
                        isLoggedIn = isLoggedIn,
                        hasActiveSubscription = hasActiveSubscription
                    )
                }
            } else {
                // The phone branch ignores the deep link, splash skip, onboarding and account
                // state; only text size and contrast reach it.
                EkhonPhoneTheme(textSizes = textSizes, highContrast = highContrast) {
                    EkhonPhoneNavGraph()
                }
            }
        }
    }
}
