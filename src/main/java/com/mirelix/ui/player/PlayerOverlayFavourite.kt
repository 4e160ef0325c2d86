/*
 * Renders a rounded chip reflecting whether the current item is a favourite. It only displays the
 * `isFavourite` value it is given and has no click handling or state, so changing it is up to the
 * caller. Its layout matches the audio chip, but the active colour is `EkhonColors.secondary`.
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
fun PlayerOverlayFavourite(
    isFavourite: Boolean
) {
    // Modifier order matters: clipping first rounds the tinted background. Padding applied after
    // the background keeps the inner spacing inside the coloured shape.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isFavourite)
                    EkhonColors.secondary.copy(alpha = 0.2f)
                else
                    EkhonColors.surface
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The heart glyph is sized 18 sp against the label's 14 sp. Both texts switch between
        // secondary and `textSecondary` on the same flag, so glyph and label always change colour
        // together.
        Text(
            text = if (isFavourite) "❤" else "♡",
            color = if (isFavourite) EkhonColors.secondary
            else EkhonColors.textSecondary,
            fontSize = 18.sp
        )
        Text(
            text = if (isFavourite) "প্রিয়" else "প্রিয়তে যোগ",
            color = if (isFavourite) EkhonColors.secondary
            else EkhonColors.textSecondary,
            fontSize = 14.sp
        )
    }
}
