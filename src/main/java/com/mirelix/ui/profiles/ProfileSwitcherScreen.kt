/*
 * Renders the profile chooser as one screen: a header with a back card, an optional error line,
 * and an adaptive grid of profile cards ending in a create card. When the view model's state flags
 * ask for it, a PIN overlay or a create overlay is drawn on top. State flows in from
 * viewModel.uiState, and every click goes back to the view model; only a verifyPin that returns
 * true reaches onProfileSelected. Each change to the profile list is copied into
 * ProfileAvatarCache so that other screens can look profiles up by index. Cards fade in one after
 * another, 80 ms apart by grid position.
 */
package com.mirelix.ui.profiles

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text

import com.mirelix.R
import com.mirelix.data.db.entities.ProfileEntity
import com.mirelix.ui.auth.AuthTextField
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled
import kotlinx.coroutines.delay

/**
 * The device's profiles and a card to add one. Choosing a profile asks for its PIN and calls
 * onProfileSelected once the view model accepts it.
 */
@Composable
fun ProfileSwitcherScreen(
    onProfileSelected: () -> Unit,
    onBack: () -> Unit,
    viewModel: ProfileSwitcherViewModel = hiltViewModel(),
) {
    // Every new state from the view model recomposes the screen, and the overlays below appear or
    // vanish purely from its flags.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembered, so the preferences are fetched once and reused across recompositions; they feed
    // both the avatar cache and the language given to new profiles.
    val prefs = remember { context.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE) }
    // Keyed on the list, so the cache is written on first composition and again whenever the view
    // model publishes a different profile list.
    LaunchedEffect(uiState.profiles) { ProfileAvatarCache.put(prefs, uiState.profiles) }

    Box(modifier = Modifier.fillMaxSize().background(EkhonColors.background)) {
        Column(
            modifier = Modifier.fillMaxSize().padding(EkhonDimens.screenPadding),
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                FocusableCard(onClick = onBack) {
                    Text(
                        text = stringResource(R.string.back_button),
                        style = EkhonTypography.titleMedium.scaled(),
                        color = EkhonColors.textPrimary,
                    )
                }
                Spacer(modifier = Modifier.width(24.dp))
                Text(
                    text = stringResource(R.string.switch_profile),
                    style = EkhonTypography.headlineLarge.scaled(),
                    color = EkhonColors.textPrimary,
                )
            }
            // The error line appears only while uiState.error is non-null and sits between the
            // header and the grid.
            uiState.error?.let { Text(text = it, color = EkhonColors.error) }
            // Adaptive columns fit as many cells of at least 160 dp as the width allows, and the
            // create card is always the last cell.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
                verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
            ) {
                itemsIndexed(uiState.profiles) { index, profile ->
                    // Matches by id, so an equal-id entity stays highlighted; a null selection highlights
                    // nothing.
                    val isSelected = uiState.selectedProfile?.id == profile.id
                    // The last argument grows by 80 per index, so index 2 passes 160.
                    ProfileCard(profile, isSelected, { viewModel.selectProfile(profile) }, index * 80)
                }
                // Clicking opens the create dialog. The last argument is profile count times 80, so three
                // profiles give 240.
                item { CreateProfileCard({ viewModel.showCreateDialog() }, uiState.profiles.size * 80) }
            }
        }
        // The overlay comes after the Column inside the same Box, so it is drawn over the grid and
        // header.
        if (uiState.showPinEntry) {
            // onProfileSelected runs only when verifyPin returns true; a wrong PIN keeps the
            // overlay up, and the prompt turns red while pinError is set. Delete removes the
            // selected profile when there is one, and then always dismisses the overlay.
            PinEntryOverlay(
                pinError = uiState.pinError,
                onPin = { if (viewModel.verifyPin(it)) onProfileSelected() },
                onDelete = { uiState.selectedProfile?.let { viewModel.deleteProfile(it.id) }; viewModel.dismissPin() },
                onDismiss = { viewModel.dismissPin() },
            )
        }
        // This overlay comes later in the Box than the PIN overlay, so if both flags were set it
        // would be drawn on top.
        if (uiState.showCreateDialog) {
            // The new profile's language is the stored app_language value, and it falls back to
            // "bn" when that value is unset or null.
            CreateProfileOverlay(
                onCreate = { name, avatar, pin ->
                    viewModel.createProfile(name, avatar, pin, prefs.getString("app_language", "bn") ?: "bn")
                },
                onDismiss = { viewModel.dismissCreateDialog() },
            )
        }
    }
}

/** Fades the card in animDelayMs after it is first composed. */
@Composable
private fun EntranceCard(onClick: () -> Unit, animDelayMs: Int, content: @Composable () -> Unit) {
    // A delay of zero or less starts the card visible, so the first profile card (index 0, delay
    // 0) shows without a fade.
    var visible by remember { mutableStateOf(animDelayMs <= 0) }
    // Alpha moves between 0 and 1 over 200 ms whenever visible flips.
    val alpha by animateFloatAsState(if (visible) 1f else 0f, tween(200), label = "profileCardAlpha")
    // Keyed on Unit, so this runs once per card when it enters composition; a later change to
    // animDelayMs does not restart it.
    LaunchedEffect(Unit) {
        delay(animDelayMs.toLong())
        visible = true
    }
    // Alpha is applied in graphicsLayer, so the fade changes only how the card is drawn: a
    // transparent card still takes its full place in the grid.
    FocusableCard(onClick = onClick, modifier = Modifier.graphicsLayer { this.alpha = alpha }, content = content)
}

/**
 * Modifier order matters: background precedes padding, so the surface colour also fills the 20
 * dp padding. In the avatar, clip precedes background, so the tint stays circular. The name
 * shows nameBn when it is non-null, else name. Any language other than "bn" is labelled
 * English.
 */
@Composable
fun ProfileCard(profile: ProfileEntity, isSelected: Boolean, onClick: () -> Unit, animDelayMs: Int) =
    EntranceCard(onClick, animDelayMs) {
        Column(
            modifier = Modifier
                .background(EkhonColors.surface)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Avatar
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(EkhonColors.primary.copy(alpha = 0.2f))
                    .then(
                        if (isSelected) Modifier.border(3.dp, EkhonColors.primary, CircleShape)
                        else Modifier
                    ),
                contentAlignment = Alignment.Center
            ) {
                // An avatar key with no entry in AVATAR_EMOJIS falls back to the generic figure.
                Text(
                    text = ProfileSwitcherViewModel.AVATAR_EMOJIS[profile.avatar] ?: "👤",
                    fontSize = 36.sp
                )
            }

            // Profile name
            Text(
                text = profile.nameBn ?: profile.name,
                color = EkhonColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            // Language badge
            Text(
                text = if (profile.language == "bn") "বাংলা" else "English",
                color = EkhonColors.textSecondary,
                fontSize = 11.sp
            )
        }
    }

/**
 * Built like ProfileCard, with the same surface, padding and 80 dp tinted circle, but it shows a
 * plus sign and the create label and never shows a selection border. Because its delay is the
 * profile count times 80, it fades in after the last profile card.
 */
@Composable
fun CreateProfileCard(onClick: () -> Unit, animDelayMs: Int) =
    EntranceCard(onClick, animDelayMs) {
        Column(
            modifier = Modifier.background(EkhonColors.surface).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.size(80.dp).clip(CircleShape).background(EkhonColors.primary.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "+", color = EkhonColors.textPrimary, fontSize = 36.sp)
            }
            Text(text = stringResource(R.string.create_profile), color = EkhonColors.textPrimary, fontSize = 16.sp)
        }
    }

/**
 * The shared dialog frame for both overlays. It dims the whole screen, centres a rounded surface
 * 500 dp wide, and always adds a cancel card after the caller's content; back and cancel both lead
 * to onDismiss.
 */
@Composable
private fun Overlay(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // While the overlay is in composition, a back press calls onDismiss.
    BackHandler { onDismiss() }
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center,
    ) {
        // Clip comes before background so the surface fill keeps its 24 dp rounded corners, and
        // padding comes after background so the colour also fills the 32 dp inset.
        Column(
            modifier = Modifier.width(500.dp).clip(RoundedCornerShape(24.dp)).background(EkhonColors.surface).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The caller's content comes first, so the cancel card is always the last item in the
            // dialog.
            content()
            FocusableCard(onClick = onDismiss) {
                Text(text = stringResource(R.string.cancel), color = EkhonColors.textSecondary)
            }
        }
    }
}

/**
 * A four-digit PIN prompt that submits by itself on the fourth digit. A cancel card from Overlay
 * and a delete card sit below the field.
 */
@Composable
private fun PinEntryOverlay(pinError: Boolean, onPin: (String) -> Unit, onDelete: () -> Unit, onDismiss: () -> Unit) = Overlay(onDismiss) {
    // The PIN is held locally, so it starts empty each time the overlay enters composition.
    var pin by remember { mutableStateOf("") }
    Text(
        text = stringResource(R.string.enter_pin),
        style = EkhonTypography.titleMedium.scaled(),
        color = if (pinError) EkhonColors.error else EkhonColors.textPrimary,
    )
    // Non-digits are dropped and input is capped at four digits, so pasting "12a345" keeps "1234"
    // and submits it at once. The field is then cleared, so after a wrong PIN the user can type
    // again without deleting.
    AuthTextField(
        value = pin,
        onValueChange = { value ->
            pin = value.filter { it.isDigit() }.take(4)
            if (pin.length == 4) {
                onPin(pin)
                pin = ""
            }
        },
        placeholder = "",
        keyboardType = KeyboardType.NumberPassword,
        isPassword = true,
        imeAction = ImeAction.Done,
    )
    // Calls onDelete, which in ProfileSwitcherScreen deletes the selected profile and closes the
    // overlay.
    FocusableCard(onClick = onDelete) { Text(text = "Delete profile", color = EkhonColors.error) }
}

/**
 * Collects a name, an avatar key and an optional four-digit PIN, then passes them to onCreate when
 * the create card is clicked.
 */
@Composable
private fun CreateProfileOverlay(onCreate: (String, String, String) -> Unit, onDismiss: () -> Unit) = Overlay(onDismiss) {
    var name by remember { mutableStateOf("") }
    // AVATAR_OPTIONS must not be empty, because first() throws on an empty list.
    var avatar by remember { mutableStateOf(ProfileSwitcherViewModel.AVATAR_OPTIONS.first()) }
    var pin by remember { mutableStateOf("") }
    Text(text = stringResource(R.string.create_profile), style = EkhonTypography.titleMedium.scaled(), color = EkhonColors.textPrimary)
    AuthTextField(value = name, onValueChange = { name = it }, placeholder = stringResource(R.string.enter_name))
    // The selected option's circle is filled with the primary colour and the other circles with
    // the background colour; this comparison is by value equality.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(ProfileSwitcherViewModel.AVATAR_OPTIONS) { option ->
            FocusableCard(onClick = { avatar = option }) {
                Box(
                    modifier = Modifier.size(48.dp).clip(CircleShape)
                        .background(if (option == avatar) EkhonColors.primary else EkhonColors.background),
                    contentAlignment = Alignment.Center,
                ) {
                    // An option with no entry in AVATAR_EMOJIS shows the generic figure.
                    Text(text = ProfileSwitcherViewModel.AVATAR_EMOJIS[option] ?: "👤", fontSize = 24.sp)
                }
            }
        }
    }
    // Uses the same digit filter and four-digit cap as the PIN prompt, but never submits by
    // itself.
    AuthTextField(
        value = pin,
        onValueChange = { value -> pin = value.filter { it.isDigit() }.take(4) },
        placeholder = stringResource(R.string.enter_pin),
        keyboardType = KeyboardType.NumberPassword,
        isPassword = true,
    )
    // Nothing happens while the name is blank. Otherwise the name is trimmed, and a PIN that is
    // not exactly four digits is sent as an empty string, so "12" becomes "".
    FocusableCard(onClick = { if (name.isNotBlank()) onCreate(name.trim(), avatar, if (pin.length == 4) pin else "") }) {
        Text(text = stringResource(R.string.create_profile), color = EkhonColors.accent)
    }
}
