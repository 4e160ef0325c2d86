/*
 * Renders the settings screen as a header row above a scrolling list of sections, and saves each
 * choice to one private SharedPreferences file. Each stored value is read once into remembered
 * Compose state when the screen first composes. Each option click updates that state first and
 * then writes the same value back with an asynchronous apply, so the highlighted option matches
 * what was saved. Navigation rows only call the callbacks the caller supplies, and the legal links
 * open in an external viewer. ToggleOption, SettingsSection and SettingsRow are the shared
 * building blocks for option pills, titled panels and label/value rows.
 */
package com.mirelix.ui.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.player.MireLixPlayer
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.profiles.ProfileAvatarCache
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.TextSizeScale
import com.mirelix.ui.theme.scaled

/**
 * Name of the preferences file used by every read and write below. Any code that reads these
 * settings must use this same name and the keys below to see the stored values.
 */
private const val PREFS_NAME = "babatv_prefs"
/**
 * Stores the enum name of the chosen quality, such as "AUTO", rather than its ordinal.
 */
private const val KEY_QUALITY = "playback_quality"
private const val KEY_LANGUAGE = "app_language"
/**
 * Stores the key of a TextSizeScale entry, not its display label.
 */
private const val KEY_TEXT_SIZE = "text_size_scale"
/**
 * Stores whole seconds as an Int. The value 0 is shown with the off label.
 */
private const val KEY_OVERLAY_AUTO_HIDE = "overlay_auto_hide"
private const val KEY_HIGH_CONTRAST = "high_contrast"
/**
 * Stores whole minutes as an Int. The value 0 is shown with the off label.
 */
private const val KEY_DEFAULT_SLEEP = "default_sleep_minutes"

/**
 * Opens base + path, for example base + "/terms", in whichever app handles ACTION_VIEW for that
 * URI. Trailing slashes are trimmed from the base so that the path's leading slash does not
 * produce a double slash.
 */
private fun openLegalUrl(context: Context, path: String) {
    val base = "https://api.example".trimEnd('/')
    // With a blank base there is no link to open, so the click does nothing instead of launching a
    // bare path as a URI.
    if (base.isBlank()) return
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(base + path)).apply {
        // NEW_TASK is set because the context passed in need not be an Activity, and starting an
        // activity from a non-Activity context without this flag can throw.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // The activity starts only when some app resolves the intent. On a device with no handler the
    // click is silently ignored instead of throwing ActivityNotFoundException.
    if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
}

/**
 * Every navigation callback defaults to a no-op, so a caller can wire only the destinations it
 * supports. Rows whose callback is not wired still appear and can be focused, but clicking them
 * does nothing.
 */
@Composable
fun SettingsScreen(
    onNavigateToUpdate: () -> Unit = {},
    onNavigateToProfiles: () -> Unit = {},
    onNavigateToParentalControls: () -> Unit = {},
    onNavigateToCustomSources: () -> Unit = {},
    onNavigateToFeedback: () -> Unit = {},
    onNavigateToSoakTest: () -> Unit = {},
    onNavigateToAccount: () -> Unit = {},
    onNavigateToTvPairing: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    val context = LocalContext.current
    // Remembered so that the SharedPreferences lookup runs once each time this screen enters
    // composition, not on every recomposition.
    val prefs = remember {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    var selectedQuality by remember {
        mutableStateOf(
            MireLixPlayer.Quality.entries.firstOrNull {
                it.name == prefs.getString(KEY_QUALITY, "AUTO")
            } ?: MireLixPlayer.Quality.AUTO
        )
    }
    var selectedLanguage by remember {
        // getString returns a nullable type, so the elvis operator supplies "bn" again. Any other
        // stored code, such as "fr", is kept as is, and then none of the three language options is
        // highlighted.
        mutableStateOf(prefs.getString(KEY_LANGUAGE, "bn") ?: "bn")
    }
    var selectedTextSize by remember {
        mutableStateOf(prefs.getString(KEY_TEXT_SIZE, "normal") ?: "normal")
    }
    var overlayAutoHide by remember {
        // Defaults to 5 seconds. A stored value outside the 0/3/5/10/15 list leaves every overlay
        // option unselected.
        mutableIntStateOf(prefs.getInt(KEY_OVERLAY_AUTO_HIDE, 5))
    }
    var highContrast by remember {
        mutableStateOf(prefs.getBoolean(KEY_HIGH_CONTRAST, false))
    }
    var defaultSleepMinutes by remember {
        // Defaults to 0, which the sleep row shows as off.
        mutableIntStateOf(prefs.getInt(KEY_DEFAULT_SLEEP, 0))
    }
    // Read directly on every recomposition and not held in state. A subscription change written
    // elsewhere therefore appears only when this screen recomposes for another reason or is opened
    // again.
    val hasActiveSubscription = prefs.getBoolean("has_active_subscription", false)
    val subscriptionPlanName = prefs.getString("subscription_plan_name", null)

    // Chooses Bengali for the hard-coded toast and developer-tool texts. Both "en" and "system"
    // give the English text.
    val isBn = selectedLanguage == "bn"

    // The Column fills the screen, so the LazyColumn below can take whatever height the header
    // leaves.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row: a back card followed by the screen title.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.padding(bottom = 32.dp),
        ) {
            FocusableCard(onClick = onBack) {
                Text(text = "←", color = EkhonColors.textPrimary, style = EkhonTypography.titleLarge.scaled())
            }
            Spacer(Modifier.width(24.dp))
            Text(
                text = stringResource(R.string.settings),
                color = EkhonColors.textPrimary,
                style = EkhonTypography.headlineLarge.scaled(),
            )
        }

        // Held only in memory. Leaving the screen resets the tap count and hides the developer
        // tools again.
        var devTapCount by remember { mutableStateOf(0) }
        var devToolsEnabled by remember { mutableStateOf(false) }

        // weight(1f) gives the list all the height left under the header, so it scrolls inside the
        // screen instead of being measured with unbounded height.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
        ) {
            // Account / subscription
            item {
                // The whole account card is one focusable target that calls onNavigateToAccount.
                SettingsSection(title = stringResource(R.string.account)) {
                    FocusableCard(
                        onClick = onNavigateToAccount,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(EkhonDimens.smallCornerRadius))
                                .background(EkhonColors.primary)
                                .padding(horizontal = 20.dp, vertical = 14.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column {
                                // Shows the letter and the emoji that ProfileAvatarCache returns
                                // for index 0 from the same prefs, separated by two spaces.
                                Text(
                                    text = "${ProfileAvatarCache.getLetter(prefs, 0)}  ${ProfileAvatarCache.getEmoji(prefs, 0)}",
                                    style = EkhonTypography.titleLarge.scaled(),
                                )
                                Spacer(Modifier.height(4.dp))
                                // With an active subscription this shows the saved plan name, or a
                                // generic label when no plan name was saved.
                                Text(
                                    text = if (hasActiveSubscription) (subscriptionPlanName ?: "Active subscription")
                                    else "Manage account & subscription",
                                    color = EkhonColors.textSecondary,
                                    style = EkhonTypography.bodyMedium.scaled(),
                                )
                            }
                            // The right-hand badge is green "Active" when the subscription flag is
                            // set, and "Sign in" otherwise.
                            Text(
                                text = if (hasActiveSubscription) "Active" else "Sign in",
                                color = if (hasActiveSubscription) Color(0xFF88FF88)
                                    else EkhonColors.textPrimary,
                                style = EkhonTypography.titleLarge.scaled(),
                            )
                        }
                    }
                }
            }

            // Profiles
            item {
                SettingsSection(title = stringResource(R.string.profiles)) {
                    FocusableCard(onClick = onNavigateToProfiles) {
                        SettingsRow(
                            label = "Profiles",
                            value = "Manage profiles & parental controls",
                        )
                    }
                }
            }

            // TV Pairing
            item {
                SettingsSection(title = "TV Pairing") {
                    FocusableCard(onClick = onNavigateToTvPairing) {
                        SettingsRow(
                            label = if (prefs.getString("paired_phone_device_id", null) != null) {
                                "TV Paired ✓"
                            } else {
                                "Pair with TV"
                            },
                            value = "Control TV playback from your phone",
                        )
                    }
                }
            }

            // Playback quality and overlay auto-hide
            item {
                Column(verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing)) {
                    // Playback quality and overlay timeout share one list item, laid out as two
                    // stacked sections.
                    SettingsSection(title = stringResource(R.string.playback_quality)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
                        ) {
                            // One pill per Quality entry, each with weight 1, so the pills share
                            // the row width equally and a new entry gets a pill automatically.
                            MireLixPlayer.Quality.entries.forEach { quality ->
                                ToggleOption(
                                    label = quality.name,
                                    isSelected = selectedQuality == quality,
                                    onClick = {
                                        selectedQuality = quality
                                        prefs.edit().putString(KEY_QUALITY, quality.name).apply()
                                    },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                    SettingsSection(title = stringResource(R.string.overlay_timeout)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
                        ) {
                            // 0 is labelled with the off string and the other values get an "s"
                            // suffix, so 10 becomes "10s". Clicking a pill stores that number of
                            // seconds.
                            listOf(0, 3, 5, 10, 15).forEach { seconds ->
                                ToggleOption(
                                    label = if (seconds == 0) stringResource(R.string.off_option) else "${seconds}s",
                                    isSelected = overlayAutoHide == seconds,
                                    onClick = {
                                        overlayAutoHide = seconds
                                        prefs.edit().putInt(KEY_OVERLAY_AUTO_HIDE, seconds).apply()
                                    },
                                    modifier = Modifier.weight(1f),
                                    small = true,
                                )
                            }
                        }
                    }
                }
            }

            // Sleep-timer default
            item {
                SettingsSection(title = stringResource(R.string.sleep_timer_default)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
                    ) {
                        // 0 is labelled with the off string and the other values get an "m"
                        // suffix, so 90 becomes "90m". Clicking a pill stores that number of
                        // minutes.
                        listOf(0, 15, 30, 60, 90).forEach { minutes ->
                            ToggleOption(
                                label = if (minutes == 0) stringResource(R.string.off_option) else "${minutes}m",
                                isSelected = defaultSleepMinutes == minutes,
                                onClick = {
                                    defaultSleepMinutes = minutes
                                    prefs.edit().putInt(KEY_DEFAULT_SLEEP, minutes).apply()
                                },
                                modifier = Modifier.weight(1f),
                                small = true,
                            )
                        }
                    }
                }
            }

            // Language
            item {
                SettingsSection(title = stringResource(R.string.language)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
                    ) {
                        // Pairs of stored code and localized label. Only the code is saved, so
                        // translating the labels never changes the stored values. Selecting a
                        // language here also switches isBn for the texts on this screen.
                        listOf("bn" to stringResource(R.string.lang_bengali),
                               "en" to stringResource(R.string.lang_english),
                               "system" to stringResource(R.string.lang_system)).forEach { (code, label) ->
                            ToggleOption(
                                label = label,
                                isSelected = selectedLanguage == code,
                                onClick = {
                                    selectedLanguage = code
                                    prefs.edit().putString(KEY_LANGUAGE, code).apply()
                                },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }

            // Parental controls
            item {
                SettingsSection(title = stringResource(R.string.parental_controls)) {
                    FocusableCard(onClick = onNavigateToParentalControls) {
                        // The empty value makes SettingsRow draw only the label.
                        SettingsRow(stringResource(R.string.parental_controls), "")
                    }
                }
            }

            // Text size / accessibility
            item {
                SettingsSection(title = stringResource(R.string.text_size)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing),
                    ) {
                        // Highlighting compares the stored key with each scale's key. A stored key
                        // that matches no scale leaves every pill unselected.
                        TextSizeScale.entries.forEach { scale ->
                            ToggleOption(
                                label = scale.label,
                                isSelected = selectedTextSize == scale.key,
                                onClick = {
                                    selectedTextSize = scale.key
                                    prefs.edit().putString(KEY_TEXT_SIZE, scale.key).apply()
                                },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                    Spacer(Modifier.height(EkhonDimens.smallSpacing))
                    // The state is flipped before the write. Because a state setter updates its
                    // value immediately, the write stores the new value: when the toggle was off,
                    // true is saved.
                    FocusableCard(
                        onClick = {
                            highContrast = !highContrast
                            prefs.edit().putBoolean(KEY_HIGH_CONTRAST, highContrast).apply()
                        },
                    ) {
                        SettingsRow(
                            label = stringResource(R.string.high_contrast),
                            value = if (highContrast)
                                stringResource(R.string.on_option)
                            else
                                stringResource(R.string.off_option),
                        )
                    }
                }
            }

            // Update; tapping the build version 7 times unlocks the hidden developer tools
            item {
                // Captured here because onClick lambdas are not composable and cannot read
                // LocalContext themselves.
                val toastContext = LocalContext.current
                SettingsSection(title = stringResource(R.string.app_update)) {
                    FocusableCard(onClick = onNavigateToUpdate) {
                        SettingsRow(stringResource(R.string.check_for_updates), "")
                    }
                    FocusableCard(
                        onClick = {
                            if (!devToolsEnabled) {
                                // Taps are counted only while the tools are locked. After six taps
                                // the badge shows 1. The seventh tap makes the count 7, enables
                                // the tools and shows a toast. The count is never reset, so after
                                // the tools are disabled, one more tap (count 8) enables them
                                // again.
                                devTapCount++
                                if (devTapCount >= 7) {
                                    devToolsEnabled = true
                                    Toast.makeText(
                                        toastContext,
                                        if (isBn) "ডেভ টুলস চালু হয়েছে।"
                                        else "Developer tools enabled.",
                                        Toast.LENGTH_SHORT,
                                    ).show()
                                }
                            }
                        },
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(vertical = 4.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.build_version),
                                color = EkhonColors.textSecondary,
                                style = EkhonTypography.bodySmall.scaled(),
                                modifier = Modifier.weight(1f),
                            )
                            // The badge shows the taps still needed, 7 minus the count, and is
                            // hidden once the tools are unlocked.
                            if (!devToolsEnabled) {
                                Text(
                                    text = "${7 - devTapCount}",
                                    color = EkhonColors.textSecondary,
                                    style = EkhonTypography.bodySmall.scaled(),
                                )
                            }
                        }
                    }
                }
            }

            // Developer tools, shown once unlocked
            item {
                val toastContext = LocalContext.current
                Column {
                    // This item always exists but is an empty Column while the tools are locked,
                    // so the number of list items stays the same.
                    if (devToolsEnabled) {
                        // Disabling only clears the flag and shows a toast. The soak-test entry
                        // below disappears with it.
                        FocusableCard(
                            onClick = {
                                devToolsEnabled = false
                                Toast.makeText(
                                    toastContext,
                                    if (isBn) "ডেভ টুলস বন্ধ হয়েছে।"
                                    else "Developer tools disabled.",
                                    Toast.LENGTH_SHORT,
                                ).show()
                            },
                        ) {
                            // Drawn in the live colour to set it apart from the ordinary rows.
                            Text(
                                text = if (isBn) "ডেভ টুলস বন্ধ করুন" else "Disable Developer Tools",
                                color = EkhonColors.live,
                                style = EkhonTypography.bodySmall.scaled(),
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            )
                        }
                        FocusableCard(onClick = onNavigateToSoakTest) {
                            SettingsRow(
                                label = if (isBn) "স্ট্যাব্লিটি সোক টেস্ট" else "Stability Soak Test",
                                value = "",
                            )
                        }
                    }
                }
            }

            // Legal / help
            item {
                SettingsSection(title = stringResource(R.string.settings_help)) {
                    // Each link passes its own path to openLegalUrl, which appends it to the base.
                    // The screen-level context is reused because it is already in scope here.
                    FocusableCard(onClick = { openLegalUrl(context, "/terms") }) {
                        SettingsRow(stringResource(R.string.terms_of_service), "")
                    }
                    FocusableCard(onClick = { openLegalUrl(context, "/privacy") }) {
                        SettingsRow(stringResource(R.string.privacy_policy), "")
                    }
                    FocusableCard(onClick = { openLegalUrl(context, "/content") }) {
                        SettingsRow(stringResource(R.string.legal), "")
                    }
                }
            }

            item {
                // Only navigates to another screen. This screen neither reads nor stores any
                // custom-source data.
                SettingsSection(title = stringResource(R.string.custom_sources)) {
                    FocusableCard(onClick = onNavigateToCustomSources) {
                        SettingsRow(stringResource(R.string.custom_sources), "")
                    }
                }
            }

            // Feedback
            item {
                // Only calls onNavigateToFeedback. Nothing is stored here.
                SettingsSection(title = stringResource(R.string.feedback)) {
                    FocusableCard(onClick = onNavigateToFeedback) {
                        SettingsRow(stringResource(R.string.send_feedback), "")
                    }
                }
            }
        }
    }
}

/**
 * A pill button used for every mutually exclusive choice on this screen. The caller decides
 * whether it is selected and what a click stores, so ToggleOption keeps no state of its own. small
 * gives tighter padding and body text, which suits the rows with five options.
 */
@Composable
fun ToggleOption(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    small: Boolean = false,
) {
    FocusableCard(
        onClick = onClick,
        modifier = modifier,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(EkhonDimens.smallCornerRadius))
                .background(if (isSelected) EkhonColors.primary else Color.Transparent)
                .then(
                    if (isSelected) Modifier.border(
                        2.dp, EkhonColors.accent, RoundedCornerShape(EkhonDimens.smallCornerRadius)
                    ) else Modifier
                )
                .padding(
                    horizontal = if (small) EkhonDimens.innerPadding else 20.dp,
                    vertical = if (small) 10.dp else 14.dp,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                color = if (isSelected) Color.White else EkhonColors.textSecondary,
                style = if (small) EkhonTypography.bodyLarge.scaled() else EkhonTypography.titleLarge.scaled(),
            )
        }
    }
}

/**
 * Lays out a title above a rounded surface panel. content runs in ColumnScope, so several cards
 * placed in one section are spaced by innerPadding, and callers can use ColumnScope modifiers.
 */
@Composable
fun SettingsSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing)) {
        Text(
            text = title,
            color = EkhonColors.textSecondary,
            style = EkhonTypography.bodyLarge.scaled(),
            modifier = Modifier.padding(bottom = EkhonDimens.tinySpacing),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(EkhonDimens.cornerRadius))
                .background(EkhonColors.surface)
                .padding(EkhonDimens.itemSpacing),
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.innerPadding),
        ) {
            content()
        }
    }
}

/**
 * Places the label at the left and the value at the right using SpaceBetween. A blank value,
 * including the "" that many callers pass, is not drawn, so the label stands alone.
 */
@Composable
fun SettingsRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = EkhonDimens.tinySpacing),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = EkhonColors.textPrimary,
            style = EkhonTypography.titleMedium.scaled(),
        )
        // isNotBlank also skips values made only of whitespace, not just the empty string.
        if (value.isNotBlank()) {
            Text(
                text = value,
                color = EkhonColors.textSecondary,
                style = EkhonTypography.bodyLarge.scaled(),
            )
        }
    }
}
