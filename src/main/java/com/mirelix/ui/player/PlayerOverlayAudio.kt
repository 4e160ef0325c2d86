/*
 * Draws a small rounded chip that shows whether audio-only mode is on. The single `isAudioOnly`
 * flag picks the background tint, the glyph and the label together, so the chip holds no state of
 * its own and simply recomposes when the caller passes a new value.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirelix.ui.components.EkhonColors

@Composable
fun PlayerOverlayAudio(
    isAudioOnly: Boolean
) {
    // `clip` comes before `background`, so the fill takes the 8 dp rounded corners. `padding`
    // comes last, so the space sits inside the coloured area rather than around it.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isAudioOnly)
                    EkhonColors.primary.copy(alpha = 0.2f)
                else
                    EkhonColors.surface
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (isAudioOnly) "🔊" else "🔈",
            fontSize = 16.sp
        )
        // The label colour follows the same flag as the background: primary text on a 20% primary
        // tint when audio-only, secondary text on the plain surface otherwise.
        Text(
            text = if (isAudioOnly) "শুধু অডিও" else "অডিও মোড",
            color = if (isAudioOnly) EkhonColors.primary
            else EkhonColors.textSecondary,
            fontSize = 14.sp
        )
    }
}
