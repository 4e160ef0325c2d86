/*
 * Draws one Home category chip inside a focusable card. The card's test tag comes from the
 * filter's key, and its accent colour comes from the filter's category when it has one, otherwise
 * no accent. Selection only changes colours: the chip keeps the same size and text either way.
 */
package com.mirelix.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/** A category filter chip on Home: Bangla label over English, filled when selected. */
@Composable
fun CategoryChip(
    label: String,
    labelBn: String,
    selected: Boolean,
    onClick: () -> Unit,
    category: CategoryFilter,
) {
    FocusableCard(
        onClick = onClick,
        testTag = "home_category_${category.key}",
        categoryAccentColor = category.category?.let { EkhonColors.categoryColor(it) },
    ) {
        // Background comes before padding, so the fill also covers the 20 by 8 dp inset around
        // both labels.
        Column(
            modifier = Modifier
                .background(if (selected) EkhonColors.primary else EkhonColors.surface)
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(labelBn, color = EkhonColors.textPrimary, style = EkhonTypography.bodyMedium.scaled())
            // Only this English line follows selection. The Bangla line above is always
            // textPrimary.
            Text(label, color = if (selected) EkhonColors.textPrimary else EkhonColors.textSecondary,
                style = EkhonTypography.bodySmall.scaled())
        }
    }
}
