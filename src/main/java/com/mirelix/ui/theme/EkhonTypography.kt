/*
 * Defines the app's text styles as immutable Compose TextStyle values, from 48.sp display text
 * down to 10.sp labels, and every one uses the NotoSansBengali font family. Each style sets only
 * its size, weight and line height. The lowerCamel properties below return the same instances
 * under the names callers use.
 */
package com.mirelix.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Typography system for MireLix.
 */
object EkhonTypography {
    /**
     * Line height is font size plus 8.sp for the display styles and HeadlineLarge (48 to 56 here).
     * It is plus 6.sp for the styles from HeadlineMedium through BodyMedium and for LabelLarge. It
     * is plus 4.sp for the 12.sp and 10.sp styles.
     */
    val DisplayLarge = TextStyle(
        fontSize = 48.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = NotoSansBengali,
        lineHeight = 56.sp
    )
    val DisplayMedium = TextStyle(
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = NotoSansBengali,
        lineHeight = 48.sp
    )
    val HeadlineLarge = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = NotoSansBengali,
        lineHeight = 36.sp
    )
    /**
     * Weight drops a step here. HeadlineMedium and TitleLarge use SemiBold, and TitleMedium uses
     * Medium.
     */
    val HeadlineMedium = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = NotoSansBengali,
        lineHeight = 28.sp
    )
    val TitleLarge = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = NotoSansBengali,
        lineHeight = 26.sp
    )
    val TitleMedium = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = NotoSansBengali,
        lineHeight = 24.sp
    )
    val BodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = NotoSansBengali,
        lineHeight = 22.sp
    )
    val BodyMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = NotoSansBengali,
        lineHeight = 20.sp
    )
    val BodySmall = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = NotoSansBengali,
        lineHeight = 16.sp
    )
    /**
     * This has the same 14.sp size and 20.sp line height as BodyMedium, and only its Medium weight
     * sets it apart. LabelMedium mirrors BodySmall in the same way.
     */
    val LabelLarge = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = NotoSansBengali,
        lineHeight = 20.sp
    )
    val LabelMedium = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = NotoSansBengali,
        lineHeight = 16.sp
    )
    /**
     * Unlike the other labels, this uses Normal weight. It is the only style here with no
     * lowerCamel alias, so callers must refer to it as LabelSmall.
     */
    val LabelSmall = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = NotoSansBengali,
        lineHeight = 14.sp
    )

    // lowerCamel names for callers; JvmName keeps their getters apart from the UpperCamel ones
    @get:JvmName("displayLarge") val displayLarge get() = DisplayLarge
    @get:JvmName("displayMedium") val displayMedium get() = DisplayMedium
    @get:JvmName("headlineLarge") val headlineLarge get() = HeadlineLarge
    @get:JvmName("headlineMedium") val headlineMedium get() = HeadlineMedium
    @get:JvmName("titleLarge") val titleLarge get() = TitleLarge
    @get:JvmName("titleMedium") val titleMedium get() = TitleMedium
    @get:JvmName("bodyLarge") val bodyLarge get() = BodyLarge
    @get:JvmName("bodyMedium") val bodyMedium get() = BodyMedium
    @get:JvmName("bodySmall") val bodySmall get() = BodySmall
    @get:JvmName("labelLarge") val labelLarge get() = LabelLarge
    /**
     * Each getter returns the stored TextStyle on every call rather than building a new one. Since
     * TextStyle is immutable, callers derive variations with copy().
     */
    @get:JvmName("labelMedium") val labelMedium get() = LabelMedium
}
