/*
 * Maps remote and media key presses to playback actions, looking up the current player on each
 * press and returning true when the key is consumed. Seeks move the player and write the new
 * position, a seek label and overlay visibility into shared Compose state, so the UI updates at
 * once.
 */
package com.mirelix.ui.vod

import android.view.KeyEvent
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.mirelix.player.MireLixPlayer

private class VodKeyHandler(
    private val mireLixPlayer: MireLixPlayer,
    private val togglePlayback: () -> Unit,
    private val play: () -> Unit,
    private val pause: () -> Unit,
    private val onBack: () -> Unit,
    private val currentPosition: MutableLongState,
    private val seekIndicator: MutableState<String>,
    private val showOverlay: MutableState<Boolean>
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down events are handled, so each press acts once instead of also firing on
        // key-up.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        // With no current player, every key is left unconsumed, Back included.
        val player = mireLixPlayer.currentPlayer ?: return false
        return when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                // The first center press only shows the overlay, and a press while it is visible
                // toggles playback.
                if (showOverlay.value) togglePlayback() else showOverlay.value = true
                true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> { togglePlayback(); true }
            KeyEvent.KEYCODE_MEDIA_PLAY -> { play(); true }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> { pause(); true }
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                // Example: at 4,000 ms, rewinding gives -6,000, which is clamped to 0.
                val newPos = (player.currentPosition - 10_000).coerceAtLeast(0)
                player.seekTo(newPos)
                currentPosition.longValue = newPos
                seekIndicator.value = "◀◀ 10s"
                showOverlay.value = true
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                // Unknown duration (not positive) leaves the forward seek uncapped
                val duration = player.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
                // Example: at 95,000 ms of a 100,000 ms video, the target of 125,000 is capped at
                // 100,000.
                val newPos = (player.currentPosition + 30_000).coerceAtMost(duration)
                player.seekTo(newPos)
                currentPosition.longValue = newPos
                seekIndicator.value = "▶▶ 30s"
                showOverlay.value = true
                true
            }
            KeyEvent.KEYCODE_BACK -> { onBack(); true }
            else -> false
        }
    }
}
