package com.mirelix.ui.phone.player

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

class OrientationRestoreEffect(private val activity: Activity?) : DisposableEffectResult {
  /**
   * Resets orientation to unspecified and lets the screen sleep; a null activity skips both.
   */
  override fun dispose() {
    activity?.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    activity?.getWindow()?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
