/*
 * On disposal of the Compose effect, stops the current player unless the content is YouTube; a
 * missing player is skipped.
 */
package com.mirelix.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import com.mirelix.player.MireLixPlayer

private class PlayerDisposer(
    private val isYouTube: Boolean,
    private val mireLixPlayer: MireLixPlayer
) : DisposableEffectResult {
    override fun dispose() {
        if (!isYouTube) {
            mireLixPlayer.currentPlayer?.stop()
        }
    }
}
