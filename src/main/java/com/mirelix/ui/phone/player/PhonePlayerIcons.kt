/*
 * Holds a composable lambda that draws the back arrow, so the phone player screens share one icon,
 * description and tint. It must be called inside composition because it reads a string resource.
 */
package com.mirelix.ui.phone.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.mirelix.R
import com.mirelix.ui.components.EkhonColors

internal object PhonePlayerIcons {
  /**
   * Shared back-arrow icon with a localised description from resources, tinted to match primary
   * text.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.back_button),
      tint = EkhonColors.TextPrimary,
    )
  }
}
