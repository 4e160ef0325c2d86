/*
 * Shows one Soak Test row with an empty value, in Bengali when isBn is true.
 */
package com.mirelix.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun SoakTestRow(
    isBn: Boolean,
) {
    SettingsRow(label = if (isBn) "সোক টেস্ট" else "Soak Test", value = "")
}
