package com.mirelix.ui.profiles

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.mirelix.data.db.entities.ProfileEntity

// Extracted from ProfileSwitcherScreen.kt — ProfileSwitcherScreen
internal class ProfileItemContent(private val items: List<ProfileEntity>, private val uiState: State<ProfileSwitcherViewModel.UiState>, private val viewModel: ProfileSwitcherViewModel) : @Composable (LazyGridItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(p1: LazyGridItemScope, index: Int) {
        val profile = items[index]
        // Matches by id, so an equal-id entity stays highlighted; a null selection highlights
        // nothing.
        val isSelected = uiState.value.selectedProfile?.id == profile.id
        
        // The last argument grows by 80 per index, so index 2 passes 160.
        ProfileCard(
            profile,
            isSelected,
            SelectProfileAction(viewModel, profile),
            index * 80
        )
    }
}
