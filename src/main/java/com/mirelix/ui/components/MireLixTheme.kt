/*
 * Two theme wrappers build a dark color scheme from EkhonColors, then expose the text sizes and
 * the high-contrast flag through composition locals before wrapping content in a MaterialTheme.
 * MireLixTheme uses the TV Material3 library and EkhonPhoneTheme uses the phone Material3 library,
 * but both fill the same palette slots. Descendants read LocalTextSizes and LocalHighContrast, and
 * outside either wrapper they get normal sizes and false.
 */
package com.mirelix.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

/**
 * Being static, a new provided value recomposes the whole subtree below the provider rather than
 * only its readers; the lambda default applies when no theme is above.
 */
val LocalTextSizes = staticCompositionLocalOf { EkhonTextSizes.normal }

/** Provides high-contrast flag to all composables. Default false. */
val LocalHighContrast = staticCompositionLocalOf { false }

/** TV theme wrapper using TV Material3. */
@Composable
fun MireLixTheme(
    textSizes: EkhonTextSizes = EkhonTextSizes.normal,
    highContrast: Boolean = false,
    content: @Composable () -> Unit
) {
    val colors = EkhonColors
    val background = if (highContrast) colors.HighContrastBackground else colors.Background
    // High contrast swaps only background and surface; text and surfaceVariant keep their usual
    // colors. The surface is 0x0A0A0A rather than pure black, so surfaces remain slightly lighter
    // than the black background.
    val surface = if (highContrast) Color(0xFF0A0A0A) else colors.Surface
    val tvColorScheme = darkColorScheme(
        primary = colors.Primary,
        onPrimary = colors.TextPrimary,
        secondary = colors.Secondary,
        onSecondary = colors.TextPrimary,
        background = background,
        onBackground = colors.TextPrimary,
        surface = surface,
        onSurface = colors.TextPrimary,
        surfaceVariant = colors.SurfaceVariant,
        onSurfaceVariant = colors.TextSecondary,
        error = colors.Error,
        onError = colors.TextPrimary
    )
    // The locals are provided around MaterialTheme, so every composable in content sees both
    // values.
    CompositionLocalProvider(
        LocalTextSizes provides textSizes,
        LocalHighContrast provides highContrast
    ) {
        MaterialTheme(
            colorScheme = tvColorScheme,
            content = content
        )
    }
}

/** Mobile theme wrapper using phone Material3. */
@Composable
fun EkhonPhoneTheme(
    textSizes: EkhonTextSizes = EkhonTextSizes.normal,
    highContrast: Boolean = false,
    content: @Composable () -> Unit
) {
    val colors = EkhonColors
    val background = if (highContrast) colors.HighContrastBackground else colors.Background
    val surface = if (highContrast) Color(0xFF0A0A0A) else colors.Surface
    // Fully qualified because the file imports the TV darkColorScheme and MaterialTheme; the
    // unqualified names would resolve to the TV versions.
    val phoneColorScheme = androidx.compose.material3.darkColorScheme(
        primary = colors.Primary,
        onPrimary = colors.TextPrimary,
        secondary = colors.Secondary,
        onSecondary = colors.TextPrimary,
        background = background,
        onBackground = colors.TextPrimary,
        surface = surface,
        onSurface = colors.TextPrimary,
        surfaceVariant = colors.SurfaceVariant,
        onSurfaceVariant = colors.TextSecondary,
        error = colors.Error,
        onError = colors.TextPrimary
    )
    CompositionLocalProvider(
        LocalTextSizes provides textSizes,
        LocalHighContrast provides highContrast
    ) {
        androidx.compose.material3.MaterialTheme(
            colorScheme = phoneColorScheme,
            content = content
        )
    }
}
