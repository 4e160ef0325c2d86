/*
 * Stores the chosen app language in private shared preferences and builds a Context whose
 * resources use that locale. wrapContext reads the stored value, falling back to "bn" when none is
 * saved, while setLocale saves a new value first. Both then go through updateResources, which also
 * changes the process-wide default Locale, not just the returned Context.
 */
package com.mirelix.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object LocaleHelper {

    private const val PREFS_NAME = "babatv_prefs"
    private const val KEY_LANGUAGE = "app_language"
    private const val DEFAULT_LANGUAGE = "bn"

    @Suppress("DEPRECATION")
    fun getLanguage(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
    }

    fun wrapContext(context: Context): Context {
        val language = getLanguage(context)
        return updateResources(context, language)
    }

    @Suppress("DEPRECATION")
    fun setLocale(context: Context, language: String): Context {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() writes in the background, but the returned Context is built from the language
        // argument, so it does not wait on that write.
        prefs.edit().putString(KEY_LANGUAGE, language).apply()
        return updateResources(context, language)
    }

    @Suppress("DEPRECATION")
    private fun updateResources(context: Context, language: String): Context {
        // "system" takes the device's first locale from the system resources, ignoring whatever
        // locale the app context already carries.
        val locale = if (language == "system") Resources.getSystem().configuration.locales[0] else Locale(language)
        Locale.setDefault(locale)

        // The configuration is copied so the caller's context keeps its own configuration
        // untouched.
        val config = Configuration(context.resources.configuration)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(LocaleList(locale))
        } else {
            config.locale = locale
        }
        config.setLayoutDirection(locale)

        return context.createConfigurationContext(config)
    }
}
