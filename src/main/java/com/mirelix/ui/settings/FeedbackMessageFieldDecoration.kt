/*
 * Decorates the feedback message text field: the inner text field is passed in, and a dimmed
 * placeholder shows beneath it while the state's message is empty.
 */
package com.mirelix.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

private class FeedbackMessageFieldDecoration(
    private val state: State<FeedbackViewModel.UiState>
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(innerTextField: @Composable () -> Unit) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // The placeholder appears only for an empty message; a single typed character hides
            // it.
            if (state.value.message.isEmpty()) {
                Text(
                    text = stringResource(R.string.feedback_placeholder),
                    style = scaled(EkhonTypography.bodyLarge),
                    color = EkhonColors.textDisabled
                )
            }
            // Drawn after the placeholder, so the editable text sits on top within the same box.
            innerTextField()
        }
    }
}
