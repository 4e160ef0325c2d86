/*
 * Draws a rounded chip with a moon icon and either the sleep timer's minutes or a fixed label,
 * tinted by whether the timer is active.
 */
package com.mirelix.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.ui.components.EkhonColors

@Composable
fun SleepTimerLabel(
    isTimerActive: Boolean,
    sleepTimerMinutes: Int
) {
    // Clip comes before background so the fill follows the rounded corners; the active state uses
    // the info color at 20% alpha.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isTimerActive) EkhonColors.info.copy(alpha = 0.2f) 
                else EkhonColors.surface
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("🌙", fontSize = 16.sp)
        // Minutes show only while active, so 30 becomes "30m"; when inactive, sleepTimerMinutes is
        // ignored.
        Text(
            text = if (isTimerActive) "${sleepTimerMinutes}m" else "স্লিপ",
            color = if (isTimerActive) EkhonColors.info else EkhonColors.textSecondary,
            fontSize = 14.sp
        )
    }
}
