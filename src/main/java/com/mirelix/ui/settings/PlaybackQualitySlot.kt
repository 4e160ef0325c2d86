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
    private val selectedQualityDelegate: MutableState<MireLixPlayer.Quality>,
    private val prefs: SharedPreferences,
    private val overlayAutoHideDelegate: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
        ) {
            // One option per Quality entry in declaration order. Adding an entry adds a button
            // with no other change here.
            MireLixPlayer.Quality.entries.forEach { q ->
                ToggleOption(
                    label = if (isBn) q.labelBn else q.label,
                    isSelected = selectedQualityDelegate.value == q,
                    onClick = {
                        selectQuality(q, prefs, selectedQualityDelegate)
                    },
                    modifier = Modifier.weight(1f),
                    true,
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
            // Only 5, 10 and 15 seconds are offered. A stored value outside this list leaves no
            // option highlighted.
            listOf(5, 10, 15).forEach { sec ->
                ToggleOption(
                    label = "${sec}s",
                    isSelected = overlayAutoHideDelegate.intValue == sec,
                    onClick = {
                        selectOverlayAutoHide(sec, prefs, overlayAutoHideDelegate)
                    },
                    modifier = Modifier.weight(1f),
                    true,
                )
            }
        }
    }

    private fun selectQuality(
        q: MireLixPlayer.Quality,
        prefs: SharedPreferences,
        selectedQualityDelegate: MutableState<MireLixPlayer.Quality>,
    ) {
        // The state is set first so the highlight moves at once, while apply() saves
        // asynchronously.
        selectedQualityDelegate.value = q
        // Saved by enum name, so renaming a Quality constant leaves previously saved names no
        // longer matching it.
        prefs.edit().putString("playback_quality", q.name).apply()
    }

    private fun selectOverlayAutoHide(
        sec: Int,
        prefs: SharedPreferences,
        overlayAutoHideDelegate: MutableIntState,
    ) {
        // The state and the saved value always take the same seconds, so the highlight matches
        // what is stored.
        overlayAutoHideDelegate.intValue = sec
        prefs.edit().putInt("overlay_auto_hide", sec).apply()
    }
}
