/*
 * Keeps the text-size and high-contrast choices as observable state, read from SharedPreferences
 * when the singleton is built and written back on every change. Each setter updates its flow
 * before calling apply(), so collectors see the new value at once while the disk write runs
 * asynchronously.
 */
package com.mirelix.accessibility

import android.content.Context
import android.content.SharedPreferences
import com.mirelix.ui.components.EkhonTextSizes
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AccessibilityManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: SharedPreferences,
) {
    private val _textSize = MutableStateFlow(getStoredTextSize())
    val textSize: StateFlow<String> = _textSize.asStateFlow()

    private val _highContrast = MutableStateFlow(getStoredHighContrast())
    val highContrast: StateFlow<Boolean> = _highContrast.asStateFlow()

    /**
     * Any string is stored as given; getTextScale treats every value other than "large" and
     * "extra_large" as the normal size.
     */
    fun setTextSize(size: String) {
        _textSize.value = size
        prefs.edit().putString(KEY_TEXT_SIZE, size).apply()
    }

    fun setHighContrast(enabled: Boolean) {
        _highContrast.value = enabled
        prefs.edit().putBoolean(KEY_HIGH_CONTRAST, enabled).apply()
    }

    fun toggleHighContrast() {
        setHighContrast(!_highContrast.value)
    }

    /**
     * Reads the current flow value, so a stored "medium" or a misspelt size gives the normal
     * scale.
     */
    fun getTextScale(): Float = when (_textSize.value) {
        "large" -> EkhonTextSizes.large.scale
        "extra_large" -> EkhonTextSizes.extraLarge.scale
        else -> EkhonTextSizes.normal.scale
    }

    private fun getStoredTextSize(): String =
        prefs.getString(KEY_TEXT_SIZE, "normal") ?: "normal"

    private fun getStoredHighContrast(): Boolean =
        prefs.getBoolean(KEY_HIGH_CONTRAST, false)

    companion object {
        private const val KEY_TEXT_SIZE = "accessibility_text_size"
        private const val KEY_HIGH_CONTRAST = "accessibility_high_contrast"
    }
}
