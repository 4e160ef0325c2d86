/*
 * A single shared palette of Compose colors for the app, grouped into brand, background, text,
 * accent, live, status, genre, category, high-contrast and overlay sets. Two lookup functions turn
 * a lowercase string key into a genre or category color, and both fall back to TextSecondary for
 * any key they do not match. A block of lowerCamel properties at the end returns the same Color
 * values under a second set of names.
 */
package com.mirelix.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Ekhon TV Color Palette
 */
object EkhonColors {
    // Primary — Deep Green
    val Primary = Color(0xFF006A4E)
    val PrimaryDark = Color(0xFF004D38)
    val PrimaryLight = Color(0xFF00896B)

    // Secondary — Red
    val Secondary = Color(0xFFF42A41)
    val SecondaryDark = Color(0xFFC41E33)

    // Backgrounds
    val Background = Color(0xFF1C1C1C)
    val Surface = Color(0xFF2A2A2A)
    val SurfaceVariant = Color(0xFF333333)
    val CardBackground = Color(0xFF2E2E2E)

    // Text
    val TextPrimary = Color(0xFFF0F0F0)
    val TextSecondary = Color(0xFF9E9E9E)
    val TextDisabled = Color(0xFF616161)

    // Accent — amber
    val Accent = Color(0xFFFFB300)
    val AccentDim = Color(0xFFCC8F00)

    // Live indicator
    val LiveRed = Color(0xFFFF1744)
    val LiveRedDim = Color(0xFFD50000)

    // Status
    val Success = Color(0xFF66BB6A)
    val Warning = Color(0xFFFFB74D)
    val Error = Color(0xFFEF5350)
    val Info = Color(0xFF42A5F5)

    // Genre colors
    val GenreNews = Color(0xFF42A5F5)
    val GenreEntertainment = Color(0xFF66BB6A)
    val GenreReligious = Color(0xFFFFB300)
    val GenreSports = Color(0xFFEF5350)
    val GenreCustom = Color(0xFFAB47BC)

    /**
     * The match is exact and case-sensitive, so genreColor("News") returns TextSecondary;
     * "entertainment" and "drama" share one color, "movies" borrows the brand red, and "custom" is
     * not matched here even though GenreCustom exists.
     */
    fun genreColor(genre: String): Color = when (genre) {
        "news" -> GenreNews
        "entertainment", "drama" -> GenreEntertainment
        "religious" -> GenreReligious
        "sports" -> GenreSports
        "movies" -> Secondary
        else -> TextSecondary
    }

    // Category Colors
    val CategoryNews = Color(0xFF1E88E5)
    val CategoryEntertainment = Color(0xFF43A047)
    val CategoryReligious = Color(0xFFF9A825)
    val CategorySports = Color(0xFFE53935)
    val CategoryCustom = Color(0xFF8E24AA)

    // Extended — High Contrast mode
    val HighContrastBackground = Color.Black
    val HighContrastText = Color.White
    val HighContrastBorder = Color.White
    /**
     * Aliases Accent, so retuning the amber accent also changes the high-contrast focus color.
     */
    val HighContrastFocus = Accent

    // Live TV Guide
    val TVGuideBlue = Color(0xFF2196F3)

    // Scrim / Overlay
    val OverlayDark = Color(0xCC000000)
    val OverlayMedium = Color(0x99000000)
    val OverlayLight = Color(0x4D000000)

    // Frosted Glass (player overlay)
    val FrostedGlass = Color(0xB31C1C1C)

    /**
     * Uses darker shades than genreColor, and it matches "custom" but not "drama" or "movies", so
     * those two return TextSecondary here while genreColor colors them.
     */
    fun categoryColor(category: String): Color = when (category) {
        "news" -> CategoryNews
        "entertainment" -> CategoryEntertainment
        "religious" -> CategoryReligious
        "sports" -> CategorySports
        "custom" -> CategoryCustom
        else -> TextSecondary
    }

    // lowerCamel names for callers; JvmName keeps their getters apart from the UpperCamel ones
    @get:JvmName("primary") val primary get() = Primary
    @get:JvmName("secondary") val secondary get() = Secondary
    @get:JvmName("background") val background get() = Background
    @get:JvmName("surface") val surface get() = Surface
    @get:JvmName("surfaceVariant") val surfaceVariant get() = SurfaceVariant
    @get:JvmName("cardBackground") val cardBackground get() = CardBackground
    @get:JvmName("textPrimary") val textPrimary get() = TextPrimary
    @get:JvmName("textSecondary") val textSecondary get() = TextSecondary
    @get:JvmName("textDisabled") val textDisabled get() = TextDisabled
    @get:JvmName("accent") val accent get() = Accent
    @get:JvmName("success") val success get() = Success
    @get:JvmName("warning") val warning get() = Warning
    @get:JvmName("error") val error get() = Error
    @get:JvmName("info") val info get() = Info
    @get:JvmName("overlayDark") val overlayDark get() = OverlayDark
    @get:JvmName("overlayMedium") val overlayMedium get() = OverlayMedium
    @get:JvmName("frostedGlass") val frostedGlass get() = FrostedGlass
    /**
     * No JvmName is needed on these two, because getDarkBackground and getLive do not collide with
     * any UpperCamel getter.
     */
    val darkBackground get() = Background
    val live get() = LiveRed
}
