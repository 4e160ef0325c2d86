/*
 * Holds the fixed Dp sizes for the TV layout as read-only properties of a singleton object,
 * grouped into spacing, card, corner, focus, indicator and overlay values. Each UpperCamel
 * constant is set once when the object is initialised. The lowerCamel properties below compute
 * nothing and just return the matching constant, so changing a constant changes what both names
 * give.
 */
package com.mirelix.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * TV-specific spacing and dimensions.
 */
object EkhonDimens {

    // ── Spacing ──
    val ScreenPadding: Dp = 48.dp
    /**
     * The spacing scale runs 48, 28, 16, 12, 8 and 4 dp, from ScreenPadding down to TinySpacing.
     */
    val SectionSpacing: Dp = 28.dp
    val ItemSpacing: Dp = 16.dp
    val InnerPadding: Dp = 12.dp
    val SmallSpacing: Dp = 8.dp
    val TinySpacing: Dp = 4.dp

    // ── Channel card dimensions ──
    val ChannelCardWidth: Dp = 220.dp
    /**
     * Channel cards are 220 by 160 dp. The hero card is 40 dp taller at 200 dp, and
     * ChannelCardWidth has the same value as QuickAccessCardWidth.
     */
    val ChannelCardHeight: Dp = 160.dp
    val HeroCardHeight: Dp = 200.dp

    // ── Quick access card ──
    val QuickAccessCardWidth: Dp = 220.dp
    val QuickAccessCardHeight: Dp = 100.dp

    // ── Corner radius ──
    val CornerRadius: Dp = 12.dp
    val SmallCornerRadius: Dp = 8.dp
    val PillCornerRadius: Dp = 20.dp

    // ── Focus ──
    val FocusBorderWidth: Dp = 3.dp

    // ── Accent / indicators ──
    val CategoryAccentHeight: Dp = 3.dp
    val SyncDotSize: Dp = 8.dp
    val LiveDotSize: Dp = 8.dp

    // ── Overlay ──
    val OverlayBottomPadding: Dp = 32.dp
    /**
     * This has the same 48.dp as ScreenPadding, but it is a separate constant, so editing one
     * leaves the other unchanged.
     */
    val OverlayHorizontalPadding: Dp = 48.dp

    // lowerCamel names for callers; JvmName keeps their getters apart from the UpperCamel ones
    @get:JvmName("screenPadding") val screenPadding get() = ScreenPadding
    @get:JvmName("sectionSpacing") val sectionSpacing get() = SectionSpacing
    @get:JvmName("itemSpacing") val itemSpacing get() = ItemSpacing
    @get:JvmName("innerPadding") val innerPadding get() = InnerPadding
    @get:JvmName("smallSpacing") val smallSpacing get() = SmallSpacing
    @get:JvmName("tinySpacing") val tinySpacing get() = TinySpacing
    @get:JvmName("channelCardWidth") val channelCardWidth get() = ChannelCardWidth
    @get:JvmName("channelCardHeight") val channelCardHeight get() = ChannelCardHeight
    @get:JvmName("heroCardHeight") val heroCardHeight get() = HeroCardHeight
    @get:JvmName("quickAccessCardWidth") val quickAccessCardWidth get() = QuickAccessCardWidth
    @get:JvmName("quickAccessCardHeight") val quickAccessCardHeight get() = QuickAccessCardHeight
    @get:JvmName("cornerRadius") val cornerRadius get() = CornerRadius
    @get:JvmName("smallCornerRadius") val smallCornerRadius get() = SmallCornerRadius
    @get:JvmName("focusBorderWidth") val focusBorderWidth get() = FocusBorderWidth
    @get:JvmName("categoryAccentHeight") val categoryAccentHeight get() = CategoryAccentHeight
    @get:JvmName("syncDotSize") val syncDotSize get() = SyncDotSize
    /**
     * This needs no JvmName because there is no CardPadding constant whose getCardPadding getter
     * it could clash with. It returns InnerPadding, so it is 12.dp.
     */
    val cardPadding get() = InnerPadding
}
