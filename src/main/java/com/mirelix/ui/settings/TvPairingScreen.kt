/*
 * Renders the TV side of phone pairing as a full-screen column: a header row with a back control
 * and title, then a centered area whose content is picked from the view model's current pairing
 * state. Each state gets its own private composable that receives only the data and callbacks it
 * needs. The screen observes the view model's state flow and passes user actions back as calls to
 * generateCode or unpair. The view model changes the state, and the screen recomposes to match.
 */
package com.mirelix.ui.settings

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/**
 * TV PAIRING SCREEN
 *
 * Displays a pairing code for phone/TV pairing and switches its content
 * according to the current pairing state.
 *
 * The code countdown timer shows remaining expiry time.
 */
@Composable
fun TvPairingScreen(
    onBack: () -> Unit = {},
    viewModel: TvPairingViewModel = hiltViewModel()
) {
    // collectAsState re-reads the flow on every emission, so each new state value triggers
    // recomposition and a fresh pick of the content branch below.
    val uiState by viewModel.uiState.collectAsState()

    // The header row keeps its natural height, and the weighted Box below takes all remaining
    // vertical space. That lets the state content sit centered in what is left, not in the full
    // screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Header with back button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onBack defaults to an empty lambda, so unless the caller supplies one, this card
            // takes focus and clicks but does nothing.
            FocusableCard(onClick = onBack) {
                Text(
                    text = "← Back",
                    color = EkhonColors.textPrimary,
                    style = EkhonTypography.titleLarge.scaled(),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }

            Spacer(modifier = Modifier.width(24.dp))

            Text(
                text = stringResource(R.string.phone_pairing),
                color = EkhonColors.textPrimary,
                style = EkhonTypography.headlineLarge.scaled()
            )
        }

        // Main content area — fills remaining space
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // State-based content
            when (uiState.pairingState) {
                // The when covers every PairingState value used here. Adding a new enum constant
                // would make this expression non-exhaustive until a branch is added.
                TvPairingViewModel.PairingState.IDLE -> {
                    // IDLE, EXPIRED and ERROR all route their button to the same generateCode
                    // call, so retrying after a failure or expiry is the same action as the first
                    // request.
                    IdleContent(onGenerate = { viewModel.generateCode() })
                }
                TvPairingViewModel.PairingState.GENERATING -> {
                    GeneratingContent()
                }
                TvPairingViewModel.PairingState.WAITING_FOR_PHONE -> {
                    // Only this branch reads code and secondsRemaining from the state; the other
                    // branches ignore them.
                    CodeDisplayContent(
                        code = uiState.code,
                        secondsRemaining = uiState.secondsRemaining
                    )
                }
                TvPairingViewModel.PairingState.PAIRED -> {
                    // PAIRED is the only state that can call unpair.
                    PairedContent(onUnpair = { viewModel.unpair() })
                }
                TvPairingViewModel.PairingState.EXPIRED -> {
                    ExpiredContent(onRetry = { viewModel.generateCode() })
                }
                TvPairingViewModel.PairingState.ERROR -> {
                    // The error text comes straight from the state and may be null; ErrorContent
                    // decides whether to show it.
                    ErrorContent(
                        error = uiState.error,
                        onRetry = { viewModel.generateCode() }
                    )
                }
            }
        }
    }
}

// ═══════════════════════════════════════════════════════
// State-Based Content Composables
// ═══════════════════════════════════════════════════════

@Composable
private fun IdleContent(onGenerate: () -> Unit) {
    // The Spacer adds to the 24dp spacedBy gaps on each side. The space between the instruction
    // text and the button is 24 + 16 + 24 = 64dp.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        Text(
            text = "📱",
            fontSize = 64.sp
        )

        Text(
            text = stringResource(R.string.pair_with_phone),
            color = EkhonColors.textPrimary,
            style = EkhonTypography.headlineLarge.scaled()
        )

        // widthIn caps the instruction at 500dp so the centered text wraps into a narrow block on
        // a wide TV screen.
        Text(
            text = stringResource(R.string.pairing_code_instruction),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodyLarge.scaled(),
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 500.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        FocusableCard(onClick = onGenerate) {
            Text(
                text = "Generate Code",
                color = EkhonColors.background,
                style = EkhonTypography.titleLarge.scaled(),
                modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp)
            )
        }
    }
}

/**
 * Shows only a status line while a code is being requested. It has no button, so the user cannot
 * trigger a second request from this state.
 */
@Composable
private fun GeneratingContent() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = stringResource(R.string.generating_code),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.headlineLarge.scaled()
        )
    }
}

/**
 * Shows the current code, a countdown indicator and instructions. It is recomposed each time the
 * view model publishes a new secondsRemaining.
 */
@Composable
private fun CodeDisplayContent(code: String, secondsRemaining: Int) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Text(
            text = stringResource(R.string.pairing_code_label),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.titleLarge.scaled()
        )

        // Large code display — digits spaced apart
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(EkhonColors.surface)
                .padding(horizontal = 48.dp, vertical = 24.dp)
        ) {
            // chunked(1) splits the code into one-character strings, and joinToString puts two
            // spaces between them. For example, "4821" becomes "4  8  2  1", and an empty code
            // yields an empty line. Monospace keeps every character the same width, so the spaced
            // code stays evenly aligned.
            Text(
                text = code.chunked(1).joinToString("  "),
                color = EkhonColors.accent,
                style = EkhonTypography.displayLarge.scaled().copy(
                    fontFamily = FontFamily.Monospace,
                    fontSize = 72.sp,
                    letterSpacing = 8.sp
                )
            )
        }

        // Timer
        val minutes = secondsRemaining / 60
        val seconds = secondsRemaining % 60
        val timeString = if (minutes > 0) {
            "%d:%02d".format(minutes, seconds)
        } else {
            "$seconds"
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dot switches to the warning color once 60 seconds or fewer remain. At 61 seconds
            // it uses the accent color; at 60 and below it uses 0xFFFF5722.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(
                        if (secondsRemaining > 60) EkhonColors.accent else Color(0xFFFF5722)
                    )
            )
            // The expiry text gets the raw secondsRemaining as its format argument, so 125 is
            // passed as 125, not as minutes and seconds. Its color uses the same 60-second
            // threshold as the dot, so the two change together.
            Text(
                text = stringResource(R.string.pairing_expires_in, secondsRemaining),
                color = if (secondsRemaining > 60) EkhonColors.textSecondary else Color(0xFFFF5722),
                style = EkhonTypography.bodyLarge.scaled()
            )
        }

        // Each 8dp Spacer sits between two 20dp spacedBy gaps, so neighboring texts end up 20 + 8
        // + 20 = 48dp apart.
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = stringResource(R.string.waiting_for_phone),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodyLarge.scaled()
        )

        Spacer(modifier = Modifier.height(8.dp))

        // This repeats the instruction text shown in the idle state, with the same 500dp width
        // cap.
        Text(
            text = stringResource(R.string.pairing_code_instruction),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodyLarge.scaled(),
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 500.dp)
        )
    }
}

/**
 * Confirmation view for a paired phone, with a button that hands control back to the view model to
 * end the pairing.
 */
@Composable
private fun PairedContent(onUnpair: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // The 80dp circle is clipped before background is applied, so the fill takes the circular
        // shape and does not spill into a square.
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(EkhonColors.primary),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "✓",
                color = Color.White,
                fontSize = 40.sp
            )
        }

        Text(
            text = stringResource(R.string.phone_connected),
            color = EkhonColors.textPrimary,
            style = EkhonTypography.headlineLarge.scaled()
        )

        Text(
            text = stringResource(R.string.phone_paired),
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodyLarge.scaled()
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed green dot with matching green text marks the connected status, separate from
            // the theme colors used elsewhere.
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF4CAF50))
            )
            // This uses the same phone_paired string as the body text above, shown here in the
            // status color.
            Text(
                text = stringResource(R.string.phone_paired),
                color = Color(0xFF4CAF50),
                style = EkhonTypography.titleMedium.scaled()
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Clicking calls onUnpair, which the screen wires to viewModel.unpair(); the state change
        // that follows decides what content replaces this view.
        FocusableCard(onClick = onUnpair) {
            Text(
                text = "Disconnect",
                color = EkhonColors.darkBackground,
                style = EkhonTypography.titleLarge.scaled(),
                modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp)
            )
        }
    }
}

/**
 * Shown once the code's time has run out. Its button asks for a brand-new code through the same
 * callback the idle state uses.
 */
@Composable
private fun ExpiredContent(onRetry: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        Text(
            text = "⏰",
            fontSize = 64.sp
        )

        Text(
            text = stringResource(R.string.pairing_expired),
            color = EkhonColors.textPrimary,
            style = EkhonTypography.headlineLarge.scaled()
        )

        FocusableCard(onClick = onRetry) {
            Text(
                text = stringResource(R.string.generate_new_code),
                color = EkhonColors.darkBackground,
                style = EkhonTypography.titleLarge.scaled(),
                modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp)
            )
        }
    }
}

/**
 * The detail line appears only when error is non-null. With null, the column has one child fewer,
 * and the spacedBy gaps close around the missing line.
 */
@Composable
private fun ErrorContent(error: String?, onRetry: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        Text(
            text = "⚠️",
            fontSize = 64.sp
        )

        Text(
            text = stringResource(R.string.pairing_error),
            color = EkhonColors.textPrimary,
            style = EkhonTypography.titleLarge.scaled(),
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 500.dp)
        )

        // The smart cast after the null check lets error be passed as a non-null String to Text.
        if (error != null) {
            Text(
                text = error,
                color = EkhonColors.textSecondary,
                style = EkhonTypography.bodyLarge.scaled()
            )
        }

        // Try Again calls the same generateCode path as the idle and expired buttons.
        FocusableCard(onClick = onRetry) {
            Text(
                text = "Try Again",
                color = EkhonColors.background,
                style = EkhonTypography.titleLarge.scaled(),
                modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp)
            )
        }
    }
}
