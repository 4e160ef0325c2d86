/*
 * Builds a sign-in screen for a TV-style focus UI. LoginScreen reads email, password, loading and
 * error state from AccountViewModel and recomposes whenever any of them changes. Typed text goes
 * back through updateEmail and updatePassword, so the view model holds the field values and the
 * screen only shows them. The sign-in card calls login with the caller's success callback, and the
 * second card hands register navigation to the caller. AuthTextField backs both input fields: it
 * places a BasicTextField inside a FocusableCard and draws its own placeholder.
 */
package com.mirelix.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    viewModel: AccountViewModel = hiltViewModel(),
) {
    // collectAsState without an initial value reads each StateFlow's current value at once. After
    // that, every new emission triggers a recomposition of this screen.
    val email by viewModel.email.collectAsState()
    val password by viewModel.password.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.app_name),
            style = scaled(EkhonTypography.headlineLarge),
            color = EkhonColors.primary,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.sign_in),
            style = scaled(EkhonTypography.titleLarge),
            color = EkhonColors.textPrimary,
        )
        Spacer(Modifier.height(32.dp))

        // The error line is composed only while error is non-null. When it appears, it pushes the
        // fields down by its height plus 16dp of padding.
        error?.let { msg ->
            Text(
                text = msg,
                style = scaled(EkhonTypography.bodyLarge),
                color = Color.Red,
                modifier = Modifier.padding(bottom = 16.dp),
            )
        }

        // The field shows the view model's email, and each keystroke goes to updateEmail. If that
        // method does not write the new text back to the email flow, the field will not change on
        // screen.
        AuthTextField(
            value = email,
            onValueChange = viewModel::updateEmail,
            placeholder = stringResource(R.string.email_placeholder),
            keyboardType = KeyboardType.Email,
            modifier = Modifier.widthIn(max = 400.dp),
        )
        Spacer(Modifier.height(16.dp))

        // No keyboardActions are passed, so pressing Done on the keyboard does not start sign-in.
        // Only the card below does.
        AuthTextField(
            value = password,
            onValueChange = viewModel::updatePassword,
            placeholder = stringResource(R.string.password_placeholder),
            isPassword = true,
            modifier = Modifier.widthIn(max = 400.dp),
            imeAction = ImeAction.Done,
        )
        Spacer(Modifier.height(24.dp))

        // The isLoading check drops clicks while a login is running, so repeated presses do not
        // start overlapping requests. onLoginSuccess is handed to login, which decides when to
        // call it.
        FocusableCard(
            onClick = { if (!isLoading) viewModel.login(onLoginSuccess) },
            modifier = Modifier.widthIn(max = 400.dp),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(EkhonDimens.smallCornerRadius))
                    .background(EkhonColors.primary)
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The label reads from the same isLoading state as the click guard. It switches to
                // the signing-in text for exactly as long as clicks are ignored.
                Text(
                    text = if (isLoading) stringResource(R.string.signing_in) else stringResource(R.string.sign_in),
                    style = scaled(EkhonTypography.titleMedium),
                    color = Color.White,
                )
            }
        }
        Spacer(Modifier.height(24.dp))

        // This card has no width limit, so it sizes to its link text plus padding, unlike the
        // 400dp-capped controls above it.
        FocusableCard(
            onClick = onNavigateToRegister,
        ) {
            Text(
                text = stringResource(R.string.create_account_link),
                style = scaled(EkhonTypography.bodyLarge),
                color = EkhonColors.accent,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}

/**
 * Gives both auth fields the same look. Email keeps the default Next action, and the password
 * field overrides it with Done and masking.
 */
@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    imeAction: ImeAction = ImeAction.Next,
) {
    // The card's onClick does nothing, so activating the card itself has no effect. Text is edited
    // only through the BasicTextField inside it.
    FocusableCard(onClick = {}, modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(EkhonDimens.smallCornerRadius))
                .background(EkhonColors.surface)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The placeholder is composed only while value is empty and disappears with the first
            // character. Because it comes first in the Box, the text field is drawn on top of it
            // at the same TopStart corner.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    style = scaled(EkhonTypography.bodyLarge),
                    color = EkhonColors.textSecondary,
                )
            }
            // PasswordVisualTransformation only masks what is drawn. The value passed to
            // onValueChange, and stored in the view model, stays plain text.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                textStyle = scaled(EkhonTypography.bodyLarge).copy(color = EkhonColors.textPrimary),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                cursorBrush = SolidColor(EkhonColors.accent),
            )
        }
    }
}
