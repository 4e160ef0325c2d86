/*
 * Renders a TV feedback form whose content comes entirely from FeedbackViewModel's uiState: the
 * user picks a category, types a message and submits, and the view model's state decides whether
 * the form or a thank-you panel is shown. Data flows one way. Taps and edits call setCategory,
 * setMessage, submit or reset on the view model, and the screen redraws from the collected state.
 * The `sent` flag drives both the animated switch between the two panels and the focus effect. A
 * device description is built once, shown on the form and passed to submit.
 */
package com.mirelix.ui.settings

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled
import androidx.compose.ui.res.stringResource

/**
 * Each entry pairs a slug with a display label. The slug is what setCategory receives and what
 * state.category is compared against; the label is only drawn. List order is the left-to-right
 * order of the selector row. A state.category that matches no slug here leaves every card
 * unhighlighted.
 */
private val CATEGORIES = listOf(
    "general"     to "General / সাধারণ",
    "bug"         to "Bug Report / বাগ রিপোর্ট",
    "feature"     to "Feature Request / ফিচার অনুরোধ",
    "content"     to "Content Issue / বিষয়বস্তু সমস্যা",
    "performance" to "Performance / পারফর্ম্যান্স",
)

@Composable
fun FeedbackScreen(
    onBack: () -> Unit,
    viewModel: FeedbackViewModel = hiltViewModel(),
) {
    // collectAsState re-reads the view model's flow on each emission, so every field used below
    // (sent, category, message, error, isSending) is always the latest snapshot.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // remember without keys builds this string once while the screen stays composed. For example,
    // manufacturer M, model X and SDK 30 give "M X (API 30)". The same text is displayed and sent
    // with the feedback.
    val deviceInfo = remember {
        "${Build.MANUFACTURER} ${Build.MODEL} (API ${Build.VERSION.SDK_INT})"
    }
    // The requester is remembered so the instance attached to the text field is the same one the
    // LaunchedEffect asks for focus; a fresh one per recomposition would not be attached.
    val messageFocusRequester = remember { FocusRequester() }

    // System back calls onBack directly without reset, so typed text and category stay in the view
    // model, just as with the header Back card and Cancel.
    BackHandler { onBack() }

    // Focus the message field whenever the form is shown
    LaunchedEffect(state.sent) {
        // The effect restarts whenever state.sent changes but only acts when it is false: on first
        // entry, and again if sent later returns to false.
        if (!state.sent) {
            // requestFocus throws if the requester is not yet attached to a laid-out node, which
            // can happen while AnimatedContent is still bringing in the form. The exception is
            // swallowed, so focus simply stays where it was.
            try { messageFocusRequester.requestFocus() } catch (_: Exception) {}
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding)
            .semantics { contentDescription = "Feedback screen" },
    ) {
        // ── Header row ─────────────────────────────────────────────────────────
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(bottom = EkhonDimens.itemSpacing),
        ) {
            // onBack is passed straight through; nothing in the view model is cleared here.
            FocusableCard(onClick = onBack) {
                Text("← Back / পিছনে", style = scaled(EkhonTypography.bodyLarge))
            }
            Spacer(Modifier.width(24.dp))
            Text(
                stringResource(R.string.send_feedback),
                style = scaled(EkhonTypography.headlineLarge),
                color = EkhonColors.textPrimary,
            )
        }

        // The content is keyed on state.sent. During the switch both panels are composed at once,
        // the new one fading in from 95% scale while the old one fades out toward 95%.
        AnimatedContent(
            targetState  = state.sent,
            transitionSpec = {
                (fadeIn() + scaleIn(initialScale = 0.95f)) togetherWith
                    (fadeOut() + scaleOut(targetScale = 0.95f))
            },
            label = "feedbackState",
        ) { sent ->
            if (sent) {
                // ── Success state ───────────────────────────────────────────────
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The success panel fills the whole area and centres its contents both ways,
                    // unlike the form, which is top-aligned.
                    Text(
                        stringResource(R.string.feedback_thanks),
                        style = scaled(EkhonTypography.headlineLarge),
                        color = EkhonColors.primary,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.feedback_thanks_detail),
                        style = scaled(EkhonTypography.bodyLarge),
                        color = EkhonColors.textSecondary,
                    )
                    Spacer(Modifier.height(24.dp))
                    // reset is called before onBack, only on this path. Back, Cancel and system
                    // back never call it.
                    FocusableCard(onClick = { viewModel.reset(); onBack() }) {
                        Box(modifier = Modifier.padding(16.dp, 12.dp)) {
                            Text("OK")
                        }
                    }
                }
            } else {
                // ── Form state ─────────────────────────────────────────────────
                Column(
                    modifier = Modifier.fillMaxWidth(0.70f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Category selector
                    Text(
                        stringResource(R.string.feedback_category),
                        style = scaled(EkhonTypography.bodyLarge),
                        color = EkhonColors.textSecondary,
                    )
                    Spacer(Modifier.height(EkhonDimens.smallSpacing))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
                        verticalAlignment     = Alignment.Top,
                    ) {
                        // Each pair is destructured into slug and label. sel only changes the text
                        // colour; the card itself carries no selected state.
                        CATEGORIES.forEach { (slug, label) ->
                            val sel = state.category == slug
                            // Clicking the card that is already selected calls setCategory again
                            // with the same slug.
                            FocusableCard(onClick = { viewModel.setCategory(slug) }) {
                                Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                                    Text(
                                        label,
                                        style = scaled(EkhonTypography.bodyMedium),
                                        color = if (sel) EkhonColors.primary else EkhonColors.textSecondary,
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(EkhonDimens.itemSpacing))

                    // Message field — takes focus
                    Text(
                        stringResource(R.string.feedback_message_label),
                        style = scaled(EkhonTypography.bodyLarge),
                        color = EkhonColors.textSecondary,
                    )
                    Spacer(Modifier.height(EkhonDimens.smallSpacing))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                            .clip(RoundedCornerShape(EkhonDimens.cornerRadius))
                            .background(EkhonColors.surface)
                            .border(1.dp, EkhonColors.surfaceVariant, RoundedCornerShape(EkhonDimens.cornerRadius))
                            .padding(16.dp),
                    ) {
                        // The field is fully controlled. It shows state.message, and every
                        // keystroke goes through setMessage. Whatever the view model stores, not
                        // what was typed, is what appears after recomposition.
                        BasicTextField(
                            value         = state.message,
                            onValueChange = viewModel::setMessage,
                            modifier      = Modifier
                                .fillMaxSize()
                                .focusRequester(messageFocusRequester),
                            textStyle     = TextStyle(
                                color    = EkhonColors.textPrimary,
                                fontSize = EkhonTypography.bodyLarge.fontSize,
                            ),
                            cursorBrush   = SolidColor(EkhonColors.primary),
                            decorationBox = { innerTextField ->
                                if (state.message.isEmpty()) {
                                    // The placeholder is drawn before innerTextField in the same
                                    // box, so it sits under the empty text and vanishes as soon as
                                    // state.message has one character.
                                    Text(
                                        "Write your feedback here… / এখানে লিখুন…",
                                        color = EkhonColors.textDisabled,
                                        style = scaled(EkhonTypography.bodyMedium),
                                    )
                                }
                                innerTextField()
                            },
                        )
                    }

                    // Error message
                    state.error?.let { err ->
                        Spacer(Modifier.height(EkhonDimens.smallSpacing))
                        // The spacer and the text both sit inside let, so a null error adds no gap
                        // at all.
                        Text(err, style = scaled(EkhonTypography.bodyMedium), color = EkhonColors.error)
                    }

                    Spacer(Modifier.height(EkhonDimens.smallSpacing))

                    // Device info (read-only)
                    Text(
                        "Device: $deviceInfo | App: 1.0.0",
                        style = scaled(EkhonTypography.bodySmall),
                        color = EkhonColors.textDisabled,
                    )

                    Spacer(Modifier.height(EkhonDimens.itemSpacing))

                    // Action buttons
                    Row(
                        modifier              = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment     = Alignment.Top,
                    ) {
                        // Cancel only navigates away, like the header Back card; the draft stays
                        // in the view model.
                        FocusableCard(onClick = onBack) {
                            Box(modifier = Modifier.padding(16.dp, 12.dp)) {
                                Text(
                                    stringResource(R.string.cancel),
                                    color = EkhonColors.textSecondary,
                                )
                            }
                        }
                        Spacer(Modifier.width(EkhonDimens.smallSpacing))
                        // Clicks while state.isSending is true are ignored rather than disabling
                        // the card, which stops a second submit while one is in flight. The
                        // remembered deviceInfo is handed to submit.
                        FocusableCard(onClick = {
                            if (!state.isSending) viewModel.submit(deviceInfo)
                        }) {
                            Box(modifier = Modifier.padding(16.dp, 12.dp)) {
                                if (state.isSending) {
                                    // The 20 dp spinner takes the label's place inside the same
                                    // padded box, so the button stays roughly the same size while
                                    // sending.
                                    CircularProgressIndicator(
                                        modifier    = Modifier.size(20.dp),
                                        color       = EkhonColors.primary,
                                        strokeWidth = 2.dp,
                                    )
                                } else {
                                    Text(stringResource(R.string.feedback_send))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
