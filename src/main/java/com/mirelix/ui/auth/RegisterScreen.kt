/*
 * Builds the account-creation form from state held in an AccountViewModel, which is supplied by
 * Hilt unless a caller passes one. Five state streams are collected so that any change in the view
 * model recomposes the screen. Each field's edits go back through the view model's update methods.
 * The primary button hands onRegisterSuccess to viewModel.register, so the view model decides when
 * it runs. A second card only invokes onNavigateToLogin.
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/**
 * Create account screen: display name, email, password. Calls onRegisterSuccess after a successful registration.
 */
@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    viewModel: AccountViewModel = hiltViewModel(),
) {
    // collectAsState subscribes while the composable is in composition. Reading through the by
    // delegate makes each field a plain value, and every new emission triggers recomposition.
    val email by viewModel.email.collectAsState()
    val password by viewModel.password.collectAsState()
    val displayName by viewModel.displayName.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // A null error means nothing is shown. Any non-null string gets its own row above the fields.
    val error by viewModel.error.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = stringResource(R.string.app_name),
            style = EkhonTypography.headlineLarge.scaled(),
            color = EkhonColors.primary,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.create_account),
            style = EkhonTypography.titleLarge.scaled(),
            color = EkhonColors.textPrimary,
        )
        Spacer(modifier = Modifier.height(32.dp))
        // The message row and its 16dp bottom padding only take space when an error exists, so the
        // form shifts down while one is shown.
        error?.let {
            Text(
                text = it,
                style = EkhonTypography.bodyLarge.scaled(),
                color = Color.Red,
                modifier = Modifier.padding(bottom = 16.dp),
            )
        }
        // The fields are controlled: the text shown is whatever the view model last emitted, so an
        // edit appears only after updateDisplayName publishes the new value.
        AuthTextField(
            value = displayName,
            onValueChange = viewModel::updateDisplayName,
            placeholder = stringResource(R.string.display_name_placeholder),
            modifier = Modifier.widthIn(max = 400.dp),
        )
        Spacer(modifier = Modifier.height(16.dp))
        // KeyboardType.Email asks the input method for an email-style layout. It does not validate
        // what is typed.
        AuthTextField(
            value = email,
            onValueChange = viewModel::updateEmail,
            placeholder = stringResource(R.string.email_placeholder),
            modifier = Modifier.widthIn(max = 400.dp),
            keyboardType = KeyboardType.Email,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Being the last field, it uses ImeAction.Done instead of moving on. isPassword asks
        // AuthTextField to mask the entry.
        AuthTextField(
            value = password,
            onValueChange = viewModel::updatePassword,
            placeholder = stringResource(R.string.password_placeholder),
            modifier = Modifier.widthIn(max = 400.dp),
            isPassword = true,
            imeAction = ImeAction.Done,
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The isLoading check drops clicks while a registration is in progress. It relies on the
        // view model flipping isLoading, and the screen recomposing, before a second click
        // arrives.
        FocusableCard(
            onClick = { if (!isLoading) viewModel.register(onRegisterSuccess) },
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
                // With isLoading true the label becomes creating_account, which tells the user why
                // clicks are being ignored.
                Text(
                    text = stringResource(
                        if (isLoading) R.string.creating_account else R.string.create_account
                    ),
                    style = EkhonTypography.titleMedium.scaled(),
                    color = Color.White,
                )
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        // The check-free card still navigates while isLoading is true, so the user can leave
        // mid-request.
        FocusableCard(onClick = onNavigateToLogin) {
            Text(
                text = stringResource(R.string.already_have_account),
                style = EkhonTypography.labelLarge.scaled(),
                color = EkhonColors.primary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }
    }
}
