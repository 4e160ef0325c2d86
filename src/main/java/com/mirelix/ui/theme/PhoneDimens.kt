/*
 * Holds the phone layout's Dp sizes in a singleton object, using the same constant names as the TV
 * dimensions but mostly smaller values, for example 16.dp screen padding instead of 48.dp. It adds
 * sizes for an on-screen remote control and has no card width, quick access or focus border
 * values. The lowerCamel properties cover only some constants and just return them.
 */
package com.mirelix.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Phone-specific spacing and dimensions.
 */
object PhoneDimens {

    // ── Spacing ──
    val ScreenPadding: Dp = 16.dp
    val SectionSpacing: Dp = 20.dp
    val ItemSpacing: Dp = 12.dp
    val InnerPadding: Dp = 8.dp
    val SmallSpacing: Dp = 6.dp
    val TinySpacing: Dp = 4.dp

    // ── Channel card dimensions ──
    val ChannelCardHeight: Dp = 120.dp
    val HeroCardHeight: Dp = 140.dp

    // ── Corner radius ──
    val CornerRadius: Dp = 12.dp
    val SmallCornerRadius: Dp = 8.dp
    val PillCornerRadius: Dp = 20.dp

    // ── Accent / indicators ──
    val CategoryAccentHeight: Dp = 3.dp
    val SyncDotSize: Dp = 8.dp
    val LiveDotSize: Dp = 8.dp

    // ── Overlay ──
    val OverlayBottomPadding: Dp = 16.dp
    /**
     * Both overlay paddings equal ScreenPadding at 16.dp. Each is its own constant, so changing
     * ScreenPadding leaves them as they are.
     */
    val OverlayHorizontalPadding: Dp = 16.dp

    // ── Remote control ──
    val DpadButtonSize: Dp = 64.dp
    /**
     * The d-pad centre button is 8.dp smaller than the 64.dp direction buttons, and the number pad
     * keys share that 64.dp size.
     */
    val DpadCenterSize: Dp = 56.dp
    val NumberPadButtonSize: Dp = 64.dp
    val RemoteButtonSpacing: Dp = 8.dp

    // lowerCamel names for callers; JvmName keeps their getters apart from the UpperCamel ones
    @get:JvmName("screenPadding") val screenPadding get() = ScreenPadding
    @get:JvmName("sectionSpacing") val sectionSpacing get() = SectionSpacing
    @get:JvmName("itemSpacing") val itemSpacing get() = ItemSpacing
    @get:JvmName("smallSpacing") val smallSpacing get() = SmallSpacing
    @get:JvmName("channelCardHeight") val channelCardHeight get() = ChannelCardHeight
    @get:JvmName("smallCornerRadius") val smallCornerRadius get() = SmallCornerRadius
    /**
     * This alias returns the 20.dp pill radius, which matches the TV value.
     */
    @get:JvmName("pillCornerRadius") val pillCornerRadius get() = PillCornerRadius
    @get:JvmName("overlayHorizontalPadding") val overlayHorizontalPadding get() = OverlayHorizontalPadding
    @get:JvmName("dpadButtonSize") val dpadButtonSize get() = DpadButtonSize
    @get:JvmName("dpadCenterSize") val dpadCenterSize get() = DpadCenterSize
    @get:JvmName("numberPadButtonSize") val numberPadButtonSize get() = NumberPadButtonSize
    @get:JvmName("remoteButtonSpacing") val remoteButtonSpacing get() = RemoteButtonSpacing
}
