/*
 * Tracks whether the current media has text tracks and whether subtitles are switched on, exposing
 * both as StateFlows. It keeps no player reference; each call applies the choice to the ExoPlayer
 * passed in by disabling or enabling the text track type in its track selection parameters.
 */
package com.mirelix.player

import android.util.Log
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SubtitleController @Inject constructor() {

    /**
     * Starts false, but nothing is applied to a player until toggle or setEnabled runs.
     */
    private val _subtitlesEnabled = MutableStateFlow(false)
    val subtitlesEnabled: StateFlow<Boolean> = _subtitlesEnabled.asStateFlow()

    private val _hasSubtitles = MutableStateFlow(false)
    val hasSubtitles: StateFlow<Boolean> = _hasSubtitles.asStateFlow()

    fun checkAvailableSubtitles(player: ExoPlayer) {
        val tracks = player.currentTracks
        // A group counts only if it is a text group holding at least one track; the result
        // reflects the tracks present at call time.
        val hasText = tracks.groups.any {
            it.type == C.TRACK_TYPE_TEXT && it.length > 0
        }
        _hasSubtitles.value = hasText
        Log.d("SubtitleController", "Subtitles available: $hasText")
    }

    fun toggle(player: ExoPlayer) {
        // The new state comes from the stored flag, not from the player's parameters.
        val newState = !_subtitlesEnabled.value
        _subtitlesEnabled.value = newState

        // Building on the current parameters keeps all other selections; only the text-type
        // disable flag changes.
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !newState)
            .build()

        Log.d("SubtitleController", "Subtitles ${if (newState) "enabled" else "disabled"}")
    }

    /**
     * Calling this repeatedly with the same value leaves the same state.
     */
    fun setEnabled(player: ExoPlayer, enabled: Boolean) {
        _subtitlesEnabled.value = enabled
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled)
            .build()
    }
}
