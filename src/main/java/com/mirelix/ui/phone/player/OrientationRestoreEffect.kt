package com.mirelix.ui.phone.player

import android.app.Activity
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

class OrientationRestoreEffect(
  private val activity: Activity?,
  private val previousOrientation: Int,
) : DisposableEffectResult {
  /**
   * Restores the orientation requested before the player opened and lets the screen sleep; a null
   * activity skips both.
   */
  override fun dispose() {
    activity?.requestedOrientation = previousOrientation
    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
