/*
 * Draws one feedback category chip as a composable function object, highlighted when the shared
 * state's category equals its id; reading state.value during composition recomposes it on each
 * change.
 */
package com.mirelix.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

private class FeedbackCategoryChipContent(
    private val id: String,
    private val state: State<FeedbackViewModel.UiState>,
    private val label: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Clip precedes background so the fill is rounded; the selected chip fills primary, all
        // others surface.
        val boxModifier = Modifier
            .clip(RoundedCornerShape(EkhonDimens.smallCornerRadius))
            .background(if (state.value.category == id) EkhonColors.primary else EkhonColors.surface)
        // Only the selected chip gets a 2 dp accent outline on the same corner radius; others add
        // the empty Modifier, which changes nothing.
        val borderModifier = if (state.value.category == id) {
            Modifier.border(2.dp, EkhonColors.accent, RoundedCornerShape(EkhonDimens.smallCornerRadius))
        } else {
            Modifier
        }
        // Padding follows the border, so the 16 by 8 dp inset sits inside the outline.
        Box(modifier = boxModifier.then(borderModifier).padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(
                text = label,
                style = scaled(EkhonTypography.bodyMedium),
                color = if (state.value.category == id) Color.White else EkhonColors.textSecondary
            )
        }
    }
}
