/*
 * Renders the accessibility block of a settings list as two rows of mutually exclusive toggle
 * options. The caller owns both MutableState holders and the SharedPreferences. On each click the
 * state is set first, so the row recomposes with the new selection, and then an asynchronous save
 * is queued with apply(). Which option is highlighted comes only from the state holders, since
 * prefs are written here but never read.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

// Accessibility section: text size and high contrast, each choice stored in prefs right away.
@Composable
fun LazyItemScope.SettingsAccessibilityItem(
  selectedTextSize: MutableState<String>,
  prefs: SharedPreferences,
  highContrast: MutableState<Boolean>
) {
  SettingsSection(title = stringResource(R.string.accessibility)) {
    Text(
      stringResource(R.string.text_size),
      color = EkhonColors.textPrimary,
      style = EkhonTypography.titleMedium.scaled()
    )
    // Every option has weight 1f, so the three buttons split the row's width equally after the
    // spacing between them.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
      verticalAlignment = Alignment.Top
    ) {
      // An option is selected when the state string equals its literal, so a value other than
      // "normal", "large" or "extra_large" highlights none of the three. The same literal is
      // stored under "text_size_scale", which keeps the state and the saved value identical.
      ToggleOption(stringResource(R.string.text_size_normal), selectedTextSize.value == "normal", {
        selectedTextSize.value = "normal"
        prefs.edit().putString("text_size_scale", "normal").apply()
      }, modifier = Modifier.weight(1f), small = true)

      ToggleOption(stringResource(R.string.text_size_large), selectedTextSize.value == "large", {
        selectedTextSize.value = "large"
        prefs.edit().putString("text_size_scale", "large").apply()
      }, modifier = Modifier.weight(1f), small = true)

      ToggleOption(stringResource(R.string.text_size_extra_large), selectedTextSize.value == "extra_large", {
        selectedTextSize.value = "extra_large"
        prefs.edit().putString("text_size_scale", "extra_large").apply()
      }, modifier = Modifier.weight(1f), small = true)
    }

    // Separates the text size group from the high contrast group with the standard small gap.
    Spacer(modifier = Modifier.height(EkhonDimens.smallSpacing))

    Text(
      stringResource(R.string.high_contrast),
      color = EkhonColors.textPrimary,
      style = EkhonTypography.titleMedium.scaled()
    )
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
      verticalAlignment = Alignment.Top
    ) {
      // Off is selected exactly when highContrast is false, so one of the two options is always
      // highlighted.
      ToggleOption(stringResource(R.string.off_option), !highContrast.value, {
        highContrast.value = false
        prefs.edit().putBoolean("high_contrast", false).apply()
      }, modifier = Modifier.weight(1f), small = true)

      ToggleOption(stringResource(R.string.on_option), highContrast.value, {
        highContrast.value = true
        prefs.edit().putBoolean("high_contrast", true).apply()
      }, modifier = Modifier.weight(1f), small = true)
    }
  }
}
