/*
 * Draws two rows of small, equal-width toggles: one per player quality, and one per overlay
 * timeout of 5, 10 or 15 seconds. The caller's mutable states hold the current selection. Each
 * toggle compares its option against the matching state to decide whether it is highlighted. A
 * click goes through a private helper that updates the state first and then persists the choice
 * with apply(), so the rows redraw without waiting for the write to finish.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.player.MireLixPlayer
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

internal class PlaybackQualitySlot(
    private val isBn: Boolean,
    private val selectedQuality: MutableState<MireLixPlayer.Quality>,
    private val prefs: SharedPreferences,
    private val overlayAutoHide: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
        ) {
            // There is one toggle per enum entry, in declaration order, and isBn picks the label
            // language. Selection is an equality check against a non-null entry, so exactly one
            // quality toggle is lit.
            MireLixPlayer.Quality.entries.forEach { quality ->
                ToggleOption(
                    label = if (isBn) quality.labelBn else quality.label,
                    isSelected = selectedQuality.value == quality,
                    onClick = {
                        selectQuality(quality, prefs, selectedQuality)
                    },
                    modifier = Modifier.weight(1f),
                    small = true,
                )
            }
        }

        Spacer(modifier = Modifier.height(EkhonDimens.smallSpacing))

        // Overlay Auto-Hide
        Text(
            text = stringResource(id = R.string.overlay_timeout),
            style = EkhonTypography.titleMedium.scaled(),
            color = EkhonColors.textPrimary,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
        ) {
            // These are fixed choices. If the state holds any other number, such as 20, no timeout
            // toggle is highlighted until one is clicked.
            listOf(5, 10, 15).forEach { sec ->
                ToggleOption(
                    label = "${sec}s",
                    isSelected = overlayAutoHide.intValue == sec,
                    onClick = {
                        selectOverlayAutoHide(sec, prefs, overlayAutoHide)
                    },
                    modifier = Modifier.weight(1f),
                    small = true,
                )
            }
        }
    }

    private fun selectQuality(
        quality: MireLixPlayer.Quality,
        prefs: SharedPreferences,
        selectedQuality: MutableState<MireLixPlayer.Quality>,
    ) {
        selectedQuality.value = quality
        // Persisted as the entry's name string rather than its ordinal. apply() commits the write
        // in the background and returns no result.
        prefs.edit().putString("playback_quality", quality.name).apply()
    }

    private fun selectOverlayAutoHide(
        sec: Int,
        prefs: SharedPreferences,
        overlayAutoHide: MutableIntState,
    ) {
        overlayAutoHide.intValue = sec
        // Stored as a plain int number of seconds, the same value just placed in overlayAutoHide.
        prefs.edit().putInt("overlay_auto_hide", sec).apply()
    }
}
