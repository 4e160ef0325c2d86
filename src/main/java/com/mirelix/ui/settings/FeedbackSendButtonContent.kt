/*
 * Draws the feedback send button's content, switching its fill and label while the shared state's
 * isSending flag is true; reading state.value in composition recomposes it on each change.
 */
package com.mirelix.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

private class FeedbackSendButtonContent(
    private val state: State<FeedbackViewModel.UiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Background precedes padding, so the 24 by 12 dp inset is filled too; the fill is
        // surfaceVariant while sending, else primary.
        Box(
            modifier = Modifier
                .background(if (state.value.isSending) EkhonColors.surfaceVariant else EkhonColors.primary)
                .padding(horizontal = 24.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Text stays white in both states; only the string resource changes.
            Text(
                text = if (state.value.isSending) stringResource(R.string.feedback_sending) else stringResource(R.string.feedback_send),
                style = scaled(EkhonTypography.titleMedium),
                color = Color.White
            )
        }
    }
}
