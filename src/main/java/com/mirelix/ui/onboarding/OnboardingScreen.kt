/*
 * Runs a step-by-step onboarding flow for language, profile and favourite channels, with all state
 * held in one OnboardingViewModel. Each composable reads the view model's flows through
 * collectAsState and sends user actions back through its setters, toggles and step calls, so the
 * view model is the single source of truth and each composable only redraws what it reads.
 * OnboardingScreen stacks a dot-and-line progress bar, an animated area that swaps in the current
 * step's composable, and a row of Back, Skip and Next buttons. Leaving the screen happens only
 * when the view model's isComplete flow turns true, which calls the caller's onComplete.
 */
package com.mirelix.ui.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text

import com.mirelix.R
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.ui.auth.AuthTextField
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.profiles.ProfileSwitcherViewModel
import com.mirelix.ui.theme.EkhonDimens

@Composable
fun OnboardingScreen(
    onComplete: () -> Unit,
    viewModel: OnboardingViewModel = hiltViewModel()
) {
    // Each emission of currentStep or isComplete recomposes the whole screen, including the
    // isFirstStep and isLastStep checks on the buttons below.
    val currentStep by viewModel.currentStep.collectAsState()
    val isComplete by viewModel.isComplete.collectAsState()

    // The effect is keyed on isComplete, so it restarts only when the flag changes. The if guard
    // stops the first false value from finishing onboarding. A flag that goes true, false, true
    // would call onComplete twice.
    LaunchedEffect(isComplete) {
        if (isComplete) onComplete()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
        contentAlignment = Alignment.TopStart
    ) {
        // The step area has weight(1f), so it takes the height left over by the progress bar and
        // the button row. This keeps the buttons pinned to the bottom whatever a step draws.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(EkhonDimens.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Progress indicator
            ProgressIndicator(
                steps = viewModel.steps,
                currentStep = currentStep,
                modifier = Modifier.padding(bottom = 32.dp)
            )

            // Animated step content
            AnimatedContent(
                targetState = currentStep,
                modifier = Modifier.weight(1f),
                transitionSpec = {
                    (slideInHorizontally(
                        animationSpec = tween(450, easing = EaseOutBack)
                    ) { it } + fadeIn(tween(300))) togetherWith
                            (slideOutHorizontally(
                                animationSpec = tween(350, easing = FastOutSlowInEasing)
                            ) { -it } + fadeOut(tween(250)))
                },
                label = "onboardingStep"
            ) { step ->
                when (step) {
                    // The transition above keys on the step value alone, so the direction is
                    // fixed: the new step enters from the right at full width with an overshooting
                    // ease, and the old one leaves to the left. Going Back therefore also slides
                    // in from the right. Every step gets the whole view model, and its inputs live
                    // in flows, so the values survive the step leaving composition.
                    OnboardingViewModel.Step.LANGUAGE -> LanguageStep(viewModel)
                    OnboardingViewModel.Step.PROFILE -> ProfileStep(viewModel)
                    OnboardingViewModel.Step.FAVOURITES -> FavouritesStep(viewModel)
                }
            }

            // Navigation buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // On the first step a 1 dp Spacer takes Back's slot. With SpaceBetween, a row
                // holding only the Skip/Next group would sit at the start, not at the right edge.
                if (!viewModel.isFirstStep()) {
                    Button(onClick = { viewModel.previousStep() }) {
                        Text(text = stringResource(R.string.back_button))
                    }
                } else {
                    Spacer(modifier = Modifier.width(1.dp))
                }

                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Skip calls skipToHome rather than onComplete. The screen is left only
                    // through the isComplete effect above.
                    Button(
                        onClick = { viewModel.skipToHome() },
                        colors = ButtonDefaults.colors(containerColor = EkhonColors.surface)
                    ) {
                        Text(text = stringResource(R.string.skip))
                    }
                    // Next doubles as the finish button. On the last step it shows a different
                    // inline Bengali label, and the click still goes to nextStep. Back and Skip
                    // take their text from string resources instead.
                    Button(onClick = { viewModel.nextStep() }) {
                        Text(
                            text = if (viewModel.isLastStep()) "সম্পন্ন" else "পরবর্তী"
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one dot per step, with a connector after every dot but the last. Example with three steps
 * and the middle one current: currentIndex is 1, dots 0 and 1 use primary, dot 1 is scaled 1.3,
 * the first line is full and the second empty.
 */
@Composable
private fun ProgressIndicator(
    steps: List<OnboardingViewModel.Step>,
    currentStep: OnboardingViewModel.Step,
    modifier: Modifier = Modifier
) {
    // indexOf returns -1 when currentStep is missing from steps. coerceAtLeast(0) turns that into
    // 0, so the first dot still counts as reached.
    val currentIndex = steps.indexOf(currentStep).coerceAtLeast(0)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        steps.forEachIndexed { index, step ->
            val isReached = index <= currentIndex
            // isReached paints every dot up to the current one. isCurrent only enlarges the
            // current dot.
            val isCurrent = step == currentStep

            // The animation states are created inside forEachIndexed, so they are tied to call
            // position. Each dot keeps its own animation as long as the steps list keeps its order
            // and size.
            val dotScale by animateFloatAsState(
                targetValue = if (isCurrent) 1.3f else 1f,
                animationSpec = spring(dampingRatio = 0.6f),
                label = "dotScale"
            )
            val dotColor by animateColorAsState(
                targetValue = if (isReached) EkhonColors.primary else EkhonColors.surface,
                animationSpec = tween(300),
                label = "dotColor"
            )
            // scale is applied after size and before clip, so the current dot draws at about 15.6
            // dp (12 × 1.3) without moving its neighbours. Layout still reserves 12 dp.
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .scale(dotScale)
                    .clip(CircleShape)
                    .background(dotColor)
            )
            // A connector fills only once the step to its right is reached (index < currentIndex),
            // and empties again when going back.
            if (index < steps.size - 1) {
                val lineProgress by animateFloatAsState(
                    targetValue = if (index < currentIndex) 1f else 0f,
                    animationSpec = tween(400),
                    label = "lineProgress"
                )
                Box(
                    modifier = Modifier
                        .width(40.dp)
                        .height(2.dp)
                        .clip(RoundedCornerShape(1.dp))
                        .background(EkhonColors.surface)
                ) {
                    // The inner bar takes lineProgress times the 40 dp track's width, so it grows
                    // from the left over 400 ms. The outer clip rounds both bars.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(lineProgress)
                            .background(EkhonColors.primary)
                    )
                }
            }
        }
    }
}

/**
 * The buttons compare the selected flow value against the literal codes bn and en. Any other value
 * leaves neither button marked.
 */
@Composable
private fun LanguageStep(viewModel: OnboardingViewModel) {
    val selected by viewModel.selectedLanguage.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = "ভাষা নির্বাচন করুন",
            color = EkhonColors.textPrimary,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Select Language",
            color = EkhonColors.textSecondary,
            fontSize = 20.sp,
            modifier = Modifier.padding(bottom = 48.dp)
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(32.dp),
            verticalAlignment = Alignment.Top
        ) {
            LanguageButton(
                label = "বাংলা",
                isSelected = selected == "bn",
                onClick = { viewModel.selectLanguage("bn") }
            )
            LanguageButton(
                label = "English",
                isSelected = selected == "en",
                onClick = { viewModel.selectLanguage("en") }
            )
        }
    }
}

/**
 * A selected button is shown by a 1.05 spring scale and the primary fill. The accent border is set
 * only for the focused state, so it follows D-pad focus, not selection.
 */
@Composable
private fun LanguageButton(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val scale by animateFloatAsState(
        targetValue = if (isSelected) 1.05f else 1f,
        animationSpec = spring(dampingRatio = 0.7f),
        label = "langScale"
    )
    Button(
        onClick = onClick,
        modifier = Modifier
            .scale(scale)
            .width(200.dp)
            .height(80.dp),
        colors = ButtonDefaults.colors(
            containerColor = if (isSelected) EkhonColors.primary else EkhonColors.surface
        ),
        border = ButtonDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, EkhonColors.accent),
                shape = RoundedCornerShape(12.dp)
            )
        )
    ) {
        Text(
            text = label,
            color = EkhonColors.textPrimary,
            fontSize = 24.sp
        )
    }
}

/**
 * Name and PIN edits pass straight to setName and setPin. Any limit on length or digits lies in
 * those setters. The dots below only mirror pin.length.
 */
@Composable
private fun ProfileStep(viewModel: OnboardingViewModel) {
    val name by viewModel.name.collectAsState()
    val selectedAvatar by viewModel.avatar.collectAsState()
    val pin by viewModel.pin.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        Text(
            text = "প্রোফাইল তৈরি করুন",
            color = EkhonColors.textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        // Name field
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = "আপনার নাম লিখুন", color = EkhonColors.textSecondary, fontSize = 16.sp)
            AuthTextField(
                value = name,
                onValueChange = viewModel::setName,
                placeholder = "নাম...",
                modifier = Modifier.width(300.dp)
            )
        }

        // Avatar picker
        Text(text = "অবতার বাছাই", color = EkhonColors.textSecondary, fontSize = 16.sp)
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(horizontal = 16.dp)
        ) {
            // Avatars are compared with the avatar flow by equality. Each key is looked up in
            // ProfileSwitcherViewModel.AVATAR_EMOJIS, and a key missing from that map shows a
            // generic person emoji.
            items(viewModel.avatarOptions) { avatar ->
                val isSelected = avatar == selectedAvatar
                val avatarScale by animateFloatAsState(
                    targetValue = if (isSelected) 1.2f else 1f,
                    animationSpec = spring(dampingRatio = 0.7f),
                    label = "avatarScale"
                )
                // scale does not change layout, so a selected avatar grows visually to 1.2 × 56 =
                // 67.2 dp. The 5.6 dp it gains on each side fits inside the 12 dp gap.
                Box(
                    modifier = Modifier
                        .scale(avatarScale)
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) EkhonColors.primary else EkhonColors.surface)
                        .clickable { viewModel.selectAvatar(avatar) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = ProfileSwitcherViewModel.AVATAR_EMOJIS[avatar] ?: "👤", fontSize = 28.sp)
                }
            }
        }

        // PIN entry (4 dots)
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = "৪ সংখ্যার পিন দিন (ঐচ্ছিক)", color = EkhonColors.textSecondary, fontSize = 16.sp)
            AuthTextField(
                value = pin,
                onValueChange = viewModel::setPin,
                placeholder = "••••",
                modifier = Modifier.width(200.dp),
                keyboardType = KeyboardType.NumberPassword,
                isPassword = true
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The row always draws exactly four dots, with dot i filled when i < pin.length. A
                // two-digit PIN fills dots 0 and 1. A longer entry still fills only the four.
                repeat(4) { i ->
                    val filled = i < pin.length
                    // Each dot's label carries its index, so the four animations stay apart in
                    // tooling.
                    val dotScale by animateFloatAsState(
                        targetValue = if (filled) 1.2f else 1f,
                        animationSpec = spring(dampingRatio = 0.7f),
                        label = "pinDot$i"
                    )
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .scale(dotScale)
                            .clip(CircleShape)
                            .background(
                                if (filled) EkhonColors.accent else EkhonColors.surface
                            )
                    )
                }
            }
        }
    }
}

/**
 * Reads the full channel list and the set of selected ids separately. Each card's selected state
 * is derived from id membership in that set.
 */
@Composable
private fun FavouritesStep(viewModel: OnboardingViewModel) {
    val channels by viewModel.channels.collectAsState()
    val selectedIds by viewModel.selectedChannelIds.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "প্রিয় চ্যানেল বাছাই করুন",
            color = EkhonColors.textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 24.dp)
        )

        // Adaptive(160.dp) fits as many columns of at least 160 dp as the width allows. For
        // example, 800 dp minus 32 dp of padding leaves 768 dp, and (768 + 12) / (160 + 12) rounds
        // down to 4 columns. weight(1f) gives the grid the height below the title.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(160.dp),
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Selection is checked by channel id membership, not by list position. A card stays
            // marked after the channel list reloads in a new order.
            items(channels) { channel ->
                val isSelected = channel.id in selectedIds
                // Clicking passes only the channel id, so toggling works the same after a reload
                // that changes list positions.
                ChannelSelectionCard(
                    channel = channel,
                    isSelected = isSelected,
                    onClick = { viewModel.toggleChannel(channel.id) }
                )
            }
        }
    }
}

/**
 * A selected card gets three cues: a primary border, a primary accent colour passed to
 * FocusableCard (null otherwise), and a springing checkmark badge.
 */
@Composable
private fun ChannelSelectionCard(
    channel: ChannelEntity,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // An unselected card keeps a transparent border, so the 2 dp border always exists. Its colour
    // can then tween over 200 ms instead of popping in.
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) EkhonColors.primary else Color.Transparent,
        animationSpec = tween(200),
        label = "channelBorder"
    )
    val checkScale by animateFloatAsState(
        targetValue = if (isSelected) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.6f),
        label = "checkScale"
    )

    FocusableCard(
        onClick = onClick,
        modifier = Modifier.height(100.dp),
        categoryAccentColor = if (isSelected) EkhonColors.primary else null
    ) {
        // The border comes before padding in the chain, so the 12 dp inset applies only to the
        // text and badge. The border stays on the card edge with the EkhonDimens.cornerRadius
        // corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(EkhonColors.surface)
                .border(2.dp, borderColor, RoundedCornerShape(EkhonDimens.cornerRadius))
                .padding(12.dp)
        ) {
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The channel number is shown as its plain toString form in the accent colour,
                // above the name.
                Text(
                    text = channel.channelNumber.toString(),
                    color = EkhonColors.accent,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // The Bengali name is used whenever nameBn is non-null, and name only when it is
                // null. maxLines = 1 cuts long names to a single line.
                Text(
                    text = channel.nameBn ?: channel.name,
                    color = EkhonColors.textPrimary,
                    fontSize = 14.sp,
                    maxLines = 1
                )
            }

            // Checkmark overlay
            if (checkScale > 0f) {
                // The badge is composed only while checkScale is above 0. On deselect it shrinks
                // with the spring and then leaves the tree, so it is never drawn at zero size.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                        .scale(checkScale)
                        .clip(CircleShape)
                        .background(EkhonColors.primary),
                    contentAlignment = Alignment.Center
                ) {
                    // The white tick sits centred in the 24 dp primary circle and scales with it.
                    Text(text = "✓", color = Color.White, fontSize = 14.sp)
                }
            }
        }
    }
}
