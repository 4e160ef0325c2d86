/*
 * Lists the three text size choices. Each pairs the key stored in settings with a string resource,
 * and that resource is turned into a label only inside composition.
 */
package com.mirelix.ui.theme

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirelix.R

/** The text size choices in Settings; `key` is the stored value that EkhonTextSizes.fromString reads. */
enum class TextSizeScale(val key: String, @StringRes private val labelRes: Int) {
    NORMAL("normal", R.string.text_size_normal),
    LARGE("large", R.string.text_size_large),
    EXTRA_LARGE("extra_large", R.string.text_size_extra_large);

    /**
     * This is a composable getter, so it can be read only during composition and follows the
     * current configuration's resources.
     */
    val label: String @Composable get() = stringResource(labelRes)
}
