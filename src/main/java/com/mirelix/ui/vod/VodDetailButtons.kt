/*
 * Provides the detail screen's play button content as one stored composable lambda: a rounded row
 * in the primary colour holding a play glyph and a label. Clip comes before background, so the
 * fill stays inside the 8 dp corners. Padding comes after background, so the colour also fills the
 * 32 by 14 dp inset around the text.
 */
package com.mirelix.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.ui.components.EkhonColors

/**
 * Holds a composable lambda that captures no state, so one instance is shared across
 * recompositions rather than recreated each time.
 */
internal object VodDetailButtons {

    // Play button label shown on the detail screen
    val playButtonLabel: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(EkhonColors.Primary)
                .padding(horizontal = 32.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon and label share the same 18sp white style so they line up; the row arrangement
            // puts 8dp between them.
            Text(
                text = "▶",
                color = Color.White,
                fontSize = 18.sp
            )
            // Only the label is semibold, so it reads heavier than the glyph beside it, though
            // both are 18sp and white.
            Text(
                text = "চালান",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
