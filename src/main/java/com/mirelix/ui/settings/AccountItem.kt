/*
 * Shows the Account section as one card that hands navigation to the caller, labelled from stored
 * preferences and subscription status.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirelix.R
import com.mirelix.ui.components.FocusableCard

@Composable
fun AccountItem(
    onNavigateToAccount: () -> Unit,
    prefs: SharedPreferences,
    hasActiveSubscription: Boolean,
    subscriptionPlanName: String?,
) {
    SettingsSection(title = stringResource(R.string.account)) {
        FocusableCard(
            onClick = onNavigateToAccount,
        ) {
            // With no stored account_email, the label falls back to the sign-in text. The value is
            // blank without a subscription; with one, it shows the plan name, or the generic
            // active text when that is null.
            SettingsRow(
                    label = prefs.getString("account_email", null) ?: stringResource(R.string.sign_in),
                    value = if (hasActiveSubscription) subscriptionPlanName ?: stringResource(R.string.active_subscription) else "",
                )
        }
    }
}
