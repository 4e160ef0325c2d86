/*
 * Wraps the pairing row in a focusable card. Clicking the card runs the navigation callback, and
 * the preferences are passed through unchanged to the row content.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import com.mirelix.ui.components.FocusableCard

internal class PairingCardSlot(
    private val onNavigateToTvPairing: () -> Unit,
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke() {
        FocusableCard(onClick = onNavigateToTvPairing, content = { PairingCardContent(prefs)() })
    }
}
