/*
 * Draws the player's play/pause toggle glyph: a pause text character while playing, otherwise the
 * Material play icon, both tinted in the primary text color.
 */
package com.mirelix.ui.phone.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mirelix.ui.components.EkhonColors

@Composable
internal fun PlaybackControlIcon(isPlaying: Boolean) {
  if (isPlaying) {
    Text(text = "⏸", color = EkhonColors.TextPrimary, fontSize = 28.sp)
  } else {
    // contentDescription is null, so the icon itself gives screen readers no label.
    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(36.dp), tint = EkhonColors.TextPrimary)
  }
}
