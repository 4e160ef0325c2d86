/*
 * Builds the titled playback-quality settings section and delegates its body to
 * PlaybackQualitySlot. That slot renders both the quality choices and the overlay timeout choices.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.mirelix.R
import com.mirelix.player.MireLixPlayer

/**
 * The caller owns both mutable states. The slot writes each selection into them and into prefs, so
 * whatever else reads these states sees the change.
 */
internal class PlaybackQualityItem(
    private val isBn: Boolean,
    private val selectedQuality: MutableState<MireLixPlayer.Quality>,
    private val prefs: SharedPreferences,
    private val overlayAutoHide: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        SettingsSection(
            title = stringResource(id = R.string.playback_quality),
            content = {
                PlaybackQualitySlot(
                    isBn,
                    selectedQuality,
                    prefs,
                    overlayAutoHide
                )()
            },
        )
    }
}
