/*
 * Shows the phone-pairing settings row, labelled as paired when a phone device id is stored in
 * preferences.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirelix.R

internal class PairingCardContent(
    private val prefs: SharedPreferences,
) {
    @Composable
    operator fun invoke() {
        SettingsRow(
            label = stringResource(id = R.string.pair_with_phone),
            value = if (prefs.getString("paired_phone_device_id", null) != null) {
                stringResource(id = R.string.phone_paired)
            } else {
                ""
            },
        )
    }
}
