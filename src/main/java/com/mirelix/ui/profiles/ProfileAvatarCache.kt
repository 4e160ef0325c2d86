/*
 * Writes each profile's first letter (uppercased, taken from nameBn when non-null, else name) and
 * its avatar emoji into shared preferences, keyed by the profile's index in the list. The getters
 * read those entries back by the same index.
 */
package com.mirelix.ui.profiles

import android.content.SharedPreferences
import com.mirelix.data.db.entities.ProfileEntity

/**
 * Each profile's initial and avatar emoji by its place in the switcher, kept in prefs so that
 * screens without the profile list (Settings) can show them.
 */
object ProfileAvatarCache {
    fun put(prefs: SharedPreferences, profiles: List<ProfileEntity>) {
        val editor = prefs.edit()
        profiles.forEachIndexed { i, profile ->
            editor.putString("profile_letter_$i", (profile.nameBn ?: profile.name).take(1).uppercase())
                .putString("profile_emoji_$i", ProfileSwitcherViewModel.AVATAR_EMOJIS[profile.avatar] ?: "👤")
        }
        editor.apply()
    }

    /**
     * A missing entry gives an empty letter here and the generic figure in getEmoji, so an index
     * with nothing stored still renders.
     */
    fun getLetter(prefs: SharedPreferences, index: Int): String = prefs.getString("profile_letter_$index", null) ?: ""

    fun getEmoji(prefs: SharedPreferences, index: Int): String = prefs.getString("profile_emoji_$index", null) ?: "👤"
}
