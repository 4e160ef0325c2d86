/*
 * Shows a rounded play/pause status chip. Unlike the audio and favourite chips, its background and
 * text colours stay fixed at primary whatever the state. Only the glyph and the label text depend
 * on `isPlaying`, and the label comes from string resources rather than inline literals.
 */
package com.mirelix.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.tv.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors

@Composable
fun PlayerOverlayPlayPause(
    isPlaying: Boolean
) {
    // The background is always a 20% alpha primary tint, so the chip looks the same in both states
    // apart from its text.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(EkhonColors.primary.copy(alpha = 0.2f))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When `isPlaying` is true the chip shows "II" with `pause_playback`; when false it shows
        // ">" with `play_playback`. In other words, it names the opposite of the current state.
        Text(
            text = if (isPlaying) "II" else ">",
            color = EkhonColors.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        // `stringResource` resolves the id during composition using the current configuration, so
        // both `R.string` entries must exist for every build.
        Text(
            text = stringResource(
                if (isPlaying) R.string.pause_playback
                else R.string.play_playback
            ),
            color = EkhonColors.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
