/*
 * Holds the shared scales, spring and tween specs, durations and prebuilt enter and exit
 * transitions, so cards, screens, overlays and the shimmer use the same timings. The spec values
 * are built once when the object initialises. Each transition function returns a fresh combination
 * of a fade with a slide or a scale. rowItemDelay turns a row position into a capped stagger
 * delay.
 */
package com.mirelix.ui.animations

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.IntOffset

/**
 * Centralised animation constants and utilities for consistent TV animations.
 */
object TVAnimations {

    // ── Scale values ──────────────────────────────
    const val CARD_SCALE_FOCUSED = 1.08f
    const val CARD_SCALE_DEFAULT = 1.0f
    /**
     * This is below the default, so a pressed card shrinks slightly, while a focused card grows to
     * 1.08.
     */
    const val CARD_SCALE_PRESSED = 0.97f

    // ── Spring specs ──────────────────────────────
    val FocusSpring = spring<Float>(
        dampingRatio = 0.7f,
        stiffness = Spring.StiffnessMedium
    )
    /**
     * Without JvmName, this property and FocusSpring would both compile to a getter named
     * getFocusSpring and clash on the JVM.
     */
    @get:JvmName("focusSpring") val focusSpring get() = FocusSpring
    val PressSpring = spring<Float>(
        dampingRatio = 0.8f,
        stiffness = Spring.StiffnessHigh
    )
    /**
     * A damping ratio of 0.6 is lower than focus (0.7) and press (0.8), so this spring overshoots
     * and bounces the most.
     */
    val FavouriteSpring = spring<Float>(
        dampingRatio = 0.6f,
        stiffness = Spring.StiffnessMediumLow
    )

    // ── Screen transitions ────────────────────────
    val screenEnterAlpha = tween<Float>(300, easing = FastOutSlowInEasing)
    /**
     * The slide lasts 100 ms longer than the 300 ms fade, so content is still settling after it is
     * fully visible.
     */
    val screenEnterSlide = tween<IntOffset>(400, easing = FastOutSlowInEasing)
    val screenExitAlpha = tween<Float>(200, easing = FastOutLinearInEasing)
    val screenExitSlide = tween<IntOffset>(250, easing = FastOutLinearInEasing)

    // ── Overlay transitions ───────────────────────
    val overlayEnter = tween<Float>(200, easing = FastOutSlowInEasing)
    val overlayExit = tween<Float>(150, easing = FastOutLinearInEasing)

    // ── Durations ─────────────────────────────────
    val channelSwitchDuration = 200
    /**
     * shimmerEffect uses this as the length in milliseconds of one full sweep.
     */
    val cardShimmerDuration = 1500
    val liveBadgePulseDuration = 800

    // ── Stagger ───────────────────────────────────
    const val ROW_ITEM_STAGGER_MS = 50
    const val MAX_STAGGER_ITEMS = 6

    /**
     * For example, index 3 gives 150 ms, while index 10 is capped to 6 and gives 300 ms, so long
     * rows don't wait ever longer.
     */
    fun rowItemDelay(index: Int): Int = index.coerceAtMost(MAX_STAGGER_ITEMS) * ROW_ITEM_STAGGER_MS

    // ── Splash ────────────────────────────────────
    val splashLogoDuration = 500
    val splashTaglineCharDelay = 50

    // ── Screensaver ───────────────────────────────
    val screensaverDriftDuration = 2000

    // ── Overlay scale ─────────────────────────────
    const val OVERLAY_SCALE_START = 0.95f
    const val OVERLAY_SCALE_END = 1.0f

    /**
     * The offset lambda returns 40 pixels, so content starts 40 pixels lower and rises into place
     * as it fades in.
     */
    fun screenEnterTransition(): EnterTransition =
        fadeIn(screenEnterAlpha) + slideInVertically(screenEnterSlide) { 40 }

    /**
     * A negative offset moves the leaving screen 20 pixels upward as it fades.
     */
    fun screenExitTransition(): ExitTransition =
        fadeOut(screenExitAlpha) + slideOutVertically(screenExitSlide) { -20 }

    fun overlayEnterTransition(): EnterTransition =
        fadeIn(overlayEnter) + scaleIn(
            animationSpec = overlayEnter,
            initialScale = OVERLAY_SCALE_START
        )

    /**
     * This shrinks back to OVERLAY_SCALE_START rather than END, mirroring the enter transition.
     */
    fun overlayExitTransition(): ExitTransition =
        fadeOut(overlayExit) + scaleOut(
            animationSpec = overlayExit,
            targetScale = OVERLAY_SCALE_START
        )

    /**
     * The lambda returns the full width, so content starts just beyond the right edge.
     */
    fun slideInFromRight(): EnterTransition =
        fadeIn(tween(300)) + slideInHorizontally(tween(400, easing = FastOutSlowInEasing)) { it }

    fun slideOutToRight(): ExitTransition =
        fadeOut(tween(200)) + slideOutHorizontally(tween(300, easing = FastOutLinearInEasing)) { it }

    // ── Player overlay ────────────────────────────
    fun playerOverlayEnter(): EnterTransition =
        fadeIn(tween(300, easing = FastOutSlowInEasing)) + slideInVertically(
            tween(300, easing = FastOutSlowInEasing)
        ) { it }

    /**
     * The lambda returns the full height, so the overlay slides down out of view, reversing
     * playerOverlayEnter's rise from below.
     */
    fun playerOverlayExit(): ExitTransition =
        fadeOut(tween(200)) + slideOutVertically(tween(200)) { it }
}
