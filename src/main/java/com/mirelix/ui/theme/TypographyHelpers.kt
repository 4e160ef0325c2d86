/*
 * Supplies the Bengali font family, using the bundled Regular and Bold fonts on API 26 and above
 * and system sans-serif below that. It also adds scaled to TextStyle, which multiplies font size
 * and line height by the scale from LocalTextSizes. The top-level scaled(style) does the same
 * thing in call form.
 */
package com.mirelix.ui.theme

import android.os.Build
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.mirelix.R
import com.mirelix.ui.components.LocalTextSizes

/**
 * The log tag for the font fallback warning.
 */
private const val TAG = "EkhonTypography"

/**
 * Noto Sans Bengali font family from font resources (Regular + Bold).
 * Below API 26 the system sans-serif font is used instead.
 */
val NotoSansBengali: FontFamily = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    // Chosen once when this file's class initializes; only Regular and Bold weights are supplied.
    FontFamily(
        Font(R.font.noto_sans_bengali_regular, FontWeight.Normal),
        Font(R.font.noto_sans_bengali_bold, FontWeight.Bold)
    )
} else {
    // Fallback for pre-API 26 devices
    Log.w(TAG, "API ${Build.VERSION.SDK_INT} < 26: using system font for Bengali")
    FontFamily.SansSerif
}
/**
 * A second accessor that returns the same family. Its JvmName keeps its JVM getter from clashing
 * with NotoSansBengali's.
 */
@get:JvmName("notoSansBengali") val notoSansBengali: FontFamily get() = NotoSansBengali

/**
 * Returns this TextStyle with its font sizes and line heights scaled
 * by the current text size level.
 *
 * Usage in composables:
 *   style = EkhonTypography.BodyLarge.scaled()
 */
@Composable
fun TextStyle.scaled(): TextStyle {
    // Reading the composition local ties each caller to the current text size level, so callers
    // recompose when it changes.
    val scale = LocalTextSizes.current.scale
    // At exactly 1.0 the same instance is returned without copying.
    if (scale == 1.0f) return this
    // For example, a scale of 1.25 turns BodyLarge 16sp/22sp into 20sp/27.5sp.
    return copy(
        fontSize = fontSize * scale,
        lineHeight = lineHeight * scale
    )
}

/**
 * The JvmName stops this function's JVM signature from clashing with the extension, which also
 * compiles to a static method taking a TextStyle.
 */
@Composable
@JvmName("scaledStyle")
fun scaled(style: TextStyle): TextStyle = style.scaled()
