package com.mirelix.ui.profiles

import com.mirelix.data.db.entities.ProfileEntity

// Extracted from ProfileSwitcherScreen.kt — ProfileSwitcherScreen
internal class SelectProfileAction(private val viewModel: ProfileSwitcherViewModel, private val profile: ProfileEntity) : () -> Unit {
    /**
     * Captures one profile, so each card selects exactly its own entity.
     */
    override fun invoke() {
        viewModel.selectProfile(profile)
    }
}
