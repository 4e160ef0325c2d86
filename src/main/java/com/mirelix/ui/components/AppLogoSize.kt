/*
 * Picks one of three preset scales for AppLogo's icon, text and spacing.
 */
package com.mirelix.ui.components

enum class AppLogoSize { Large, Medium, Small }
