package com.mirelix.ui.profiles

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Extracted from ProfileSwitcherScreen.kt — ProfileSwitcherScreen
internal class CreateProfileCardItem(private val viewModel: ProfileSwitcherViewModel, private val uiState: State<ProfileSwitcherViewModel.UiState>) : @Composable (LazyGridItemScope.() -> Unit) {
    /**
     * Clicking opens the create dialog. The last argument is profile count times 80, so three
     * profiles give 240.
     */
    @Composable
    override fun invoke(p1: LazyGridItemScope) = CreateProfileCard(
        { viewModel.showCreateDialog() },
        uiState.value.profiles.size * 80
    )
}
