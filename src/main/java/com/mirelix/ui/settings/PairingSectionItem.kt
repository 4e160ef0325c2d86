/*
 * Builds the titled phone-pairing settings section. Its body is the focusable pairing card, and
 * the navigation callback and preferences are forwarded through the card down to the row.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirelix.R

internal class PairingSectionItem(
    private val onNavigateToTvPairing: () -> Unit,
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke() {
        SettingsSection(
            title = stringResource(id = R.string.phone_pairing),
            content = { PairingCardSlot(onNavigateToTvPairing, prefs)() },
        )
    }
}
