/*
 * Copies ExoPlayer callbacks into Compose state. A playback-state change refreshes both the
 * playing flag and the duration, while an is-playing change updates only the flag.
 */
package com.mirelix.ui.vod

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerStateListener(
    private val player: ExoPlayer,
    private val isPlayingState: MutableState<Boolean>,
    private val durationState: MutableLongState
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        isPlayingState.value = player.isPlaying
        // ExoPlayer reports an unknown duration as a negative value, so it is stored as 0.
        durationState.value = player.duration.coerceAtLeast(0L)
    }
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
    }
}
