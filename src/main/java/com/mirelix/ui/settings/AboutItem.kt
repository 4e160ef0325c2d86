/*
 * Renders the About settings section: a fixed version row and a build row whose taps are counted
 * into state the caller owns.
 */
package com.mirelix.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.mirelix.R
import com.mirelix.ui.components.FocusableCard

@Composable
fun AboutItem(
    onNavigateToUpdate: () -> Unit,
    devTapCount: MutableState<Int>,
    devToolsEnabled: MutableState<Boolean>,
    isBn: Boolean,
) {
    SettingsSection(title = stringResource(R.string.about)) {
            SettingsRow(label = stringResource(R.string.version_label), value = "1.0.0")
            FocusableCard(
                // Tapping the build row seven times enables the developer tools.
                onClick = remember {
                    {
                        // The count lives in the caller's MutableState, so it survives
                        // recomposition. The remembered lambda reads .value on each tap, so it
                        // always sees the latest count. The flag is set from the seventh tap
                        // onward and is never reset here.
                        devTapCount.value++
                        if (devTapCount.value >= 7) devToolsEnabled.value = true
                    }
                },
            ) {
                SettingsRow(label = if (isBn) "বিল্ড" else "Build", value = "debug (commercial)")
            }
    }
}
