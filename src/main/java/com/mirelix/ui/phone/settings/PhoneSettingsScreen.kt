/*
 * Renders the phone's settings screen as one scrolling column with three sections: pairing,
 * language and about. Pairing state comes from PhoneRemoteViewModel's connectionStatus and
 * pairingError flows, which are collected as Compose state so the pairing block recomposes
 * whenever they emit. Unpairing and code verification are handed back to the view model. The
 * language choice is read from and written to the "babatv_prefs" shared preferences under
 * "app_language", with a local state copy so the highlighted option changes at once. Private
 * helpers draw section headers, the six-digit code entry and each language toggle.
 */
package com.mirelix.ui.phone.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.phone.remote.ConnectionStatus
import com.mirelix.ui.phone.remote.PhoneRemoteViewModel
import com.mirelix.ui.theme.PhoneDimens

/**
 * The view model comes from Hilt by default, and a caller may pass a different instance instead.
 */
@Composable
fun PhoneSettingsScreen(
    viewModel: PhoneRemoteViewModel = hiltViewModel(),
) {
    // collectAsState turns each flow into state read during composition, so any new emission
    // recomposes this function and can switch the pairing block below.
    val connectionStatus by viewModel.connectionStatus.collectAsState()
    val pairingError by viewModel.pairingError.collectAsState()

    val context = LocalContext.current
    // remember keeps one SharedPreferences handle across recompositions. It has no keys, so it is
    // not looked up again if the context changes.
    val prefs = remember {
        context.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)
    }
    // The stored language is read only once. If nothing is stored, or getString returns null, it
    // falls back to "bn". Later changes come only from the two options below, which update this
    // state and the preference together. This function only stores the choice and moves the
    // highlight.
    var currentLanguage by remember {
        mutableStateOf(prefs.getString("app_language", "bn") ?: "bn")
    }

    // padding is applied after verticalScroll, so it sits inside the scrolling content and scrolls
    // with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .verticalScroll(rememberScrollState())
            .padding(PhoneDimens.screenPadding),
    ) {
        Text(
            text = stringResource(R.string.settings),
            color = EkhonColors.textPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = PhoneDimens.sectionSpacing),
        )

        // --- Pairing section ---
        SectionHeader(stringResource(R.string.phone_pairing))

        // Exactly one block is shown for each status. CONNECTED offers unpairing, CHECKING shows a
        // waiting message with no actions, and DISCONNECTED shows the code entry.
        when (connectionStatus) {
            ConnectionStatus.CONNECTED -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(PhoneDimens.smallCornerRadius))
                        .background(EkhonColors.success.copy(alpha = 0.15f))
                        .padding(16.dp),
                ) {
                    Column {
                        Text(
                            text = stringResource(R.string.connected_to_tv),
                            color = EkhonColors.success,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        // The button only calls unpair(). The card changes only when the view
                        // model later emits a new connectionStatus.
                        TextButton(
                            onClick = { viewModel.unpair() },
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = EkhonColors.error,
                            ),
                        ) {
                            // The label is a fixed two-language literal, not a string resource, so
                            // it does not follow the stored language.
                            Text(
                                text = "Unpair / পেয়ারিং বাতিল",
                                fontSize = 14.sp,
                            )
                        }
                    }
                }
            }
            ConnectionStatus.CHECKING -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(PhoneDimens.smallCornerRadius))
                        .background(EkhonColors.surface)
                        .padding(16.dp),
                ) {
                    Text(
                        text = stringResource(R.string.checking_connection),
                        color = EkhonColors.textSecondary,
                        fontSize = 14.sp,
                    )
                }
            }
            ConnectionStatus.DISCONNECTED -> {
                // PairingSection keeps the typed code in its own remembered state. When the status
                // moves away from DISCONNECTED, the section leaves composition and that code is
                // dropped, so the field starts empty if the section comes back.
                PairingSection(
                    onVerify = { code -> viewModel.verifyPairingCode(code) },
                    error = pairingError,
                )
            }
        }

        Spacer(modifier = Modifier.height(PhoneDimens.sectionSpacing))

        // --- Language section ---
        SectionHeader(stringResource(R.string.language_section))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(PhoneDimens.smallCornerRadius))
                .background(EkhonColors.surface)
                .padding(4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Each option updates currentLanguage and then writes the preference with apply(),
            // which saves in the background. The highlight therefore moves on the next
            // recomposition without reading the preferences again.
            LanguageOption(
                label = "বাংলা",
                isSelected = currentLanguage == "bn",
                onClick = {
                    currentLanguage = "bn"
                    prefs.edit().putString("app_language", "bn").apply()
                },
            )
            LanguageOption(
                label = "English",
                isSelected = currentLanguage == "en",
                onClick = {
                    currentLanguage = "en"
                    prefs.edit().putString("app_language", "en").apply()
                },
            )
        }

        Spacer(modifier = Modifier.height(PhoneDimens.sectionSpacing))

        // --- About section ---
        SectionHeader(stringResource(R.string.about))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(PhoneDimens.smallCornerRadius))
                .background(EkhonColors.surface)
                .padding(16.dp),
        ) {
            Column {
                Text(
                    text = stringResource(R.string.app_name),
                    color = EkhonColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = stringResource(R.string.about_description),
                    color = EkhonColors.textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 4.dp),
                )
                // The version is a fixed ": 1.0.0" appended to the localized label. It is not read
                // from the installed package.
                Text(
                    text = stringResource(R.string.version_label) + ": 1.0.0",
                    color = EkhonColors.textSecondary,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
}

@Composable
private fun SectionHeader(text: String) {
    Text(
        text = text,
        color = EkhonColors.textSecondary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = PhoneDimens.smallSpacing),
    )
}

/**
 * Collects a numeric code of at most six digits and passes it to onVerify. A non-null error is
 * shown under the field.
 */
@Composable
private fun PairingSection(
    onVerify: (String) -> Unit,
    error: String?,
) {
    var code by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(PhoneDimens.smallCornerRadius))
            .background(EkhonColors.surface)
            .padding(16.dp),
    ) {
        Text(
            text = stringResource(R.string.pairing_instructions),
            color = EkhonColors.textSecondary,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        OutlinedTextField(
            value = code,
            onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) code = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.enter_pairing_code)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = EkhonColors.textPrimary,
                unfocusedTextColor = EkhonColors.textPrimary,
                cursorColor = EkhonColors.primary,
                focusedBorderColor = EkhonColors.primary,
                unfocusedBorderColor = EkhonColors.surfaceVariant,
                focusedLabelColor = EkhonColors.primary,
                unfocusedLabelColor = EkhonColors.textSecondary,
            ),
        )

        // error comes straight from the caller, and typing in the field does not clear it. It
        // stays visible until the view model emits a different pairingError.
        if (error != null) {
            Text(
                text = error,
                color = EkhonColors.error,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The button is enabled only at exactly six characters. For example, "12345" keeps it
        // disabled and "123456" enables it. The code is passed to onVerify unchanged.
        Button(
            onClick = { onVerify(code) },
            modifier = Modifier.fillMaxWidth(),
            enabled = code.length == 6,
            colors = ButtonDefaults.buttonColors(
                containerColor = EkhonColors.primary,
                disabledContainerColor = EkhonColors.primary.copy(alpha = 0.3f),
            ),
        ) {
            Text(stringResource(R.string.link_to_tv))
        }
    }
}

@Composable
private fun LanguageOption(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // The modifier order matters. clip before background rounds the fill, and clickable before
    // padding makes the whole padded area respond to taps, with the ripple clipped to the rounded
    // shape.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(PhoneDimens.smallCornerRadius))
            .background(if (isSelected) EkhonColors.primary else EkhonColors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 10.dp),
    ) {
        Text(
            text = label,
            color = if (isSelected) EkhonColors.textPrimary else EkhonColors.textSecondary,
            fontSize = 14.sp,
        )
    }
}
