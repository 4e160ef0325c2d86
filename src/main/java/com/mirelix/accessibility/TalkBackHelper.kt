/*
 * Provides a TalkBack check and Compose semantics modifiers that give screen readers spoken
 * descriptions. Each modifier builds its description by joining fixed text with optional parts,
 * and each optional part becomes an empty string when its input is null or false. Each modifier
 * also sets a role or a live region. All of them pass mergeDescendants = false, so child nodes
 * keep their own semantics.
 */
package com.mirelix.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager as SystemAccessibilityManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

// TalkBack counts as on when accessibility and touch exploration are both enabled.
@Composable
fun isTalkBackEnabled(): Boolean {
    val context = LocalContext.current
    // remember has no keys, so the check runs once when this call enters composition; a later
    // change to TalkBack is only seen after it leaves and re-enters composition.
    return remember {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE)
            as? SystemAccessibilityManager
        // A missing service or disabled accessibility gives false without reading touch
        // exploration.
        am?.isEnabled == true && am.isTouchExplorationEnabled
    }
}

fun Modifier.screenHeading(description: String): Modifier =
    this.semantics(mergeDescendants = false) {
        contentDescription = description
        heading()
    }

fun Modifier.channelCardSemantics(
    channelNumber: Int,
    channelName: String,
    channelNameBn: String?,
    category: String,
    isLive: Boolean,
    isFavourite: Boolean = false,
): Modifier = this.semantics(mergeDescendants = false) {
    // Example: number 5, name "Sports One", null Bengali name, category "Sports", live and not a
    // favourite gives "Channel 5, Sports One, Sports, Live".
    val liveStatus = if (isLive) ", Live" else ""
    val fav = if (isFavourite) ", Favourite" else ""
    val bnName = channelNameBn?.let { " ($it)" } ?: ""
    contentDescription =
        "Channel $channelNumber, $channelName$bnName, $category$liveStatus$fav"
    role = Role.Button
}

fun Modifier.playerInfoSemantics(
    channelNumber: Int,
    channelName: String,
    currentShow: String?,
    nextShow: String?,
): Modifier = this.semantics(mergeDescendants = false) {
    val show = currentShow?.let { ", Now playing: $it" } ?: ""
    val next = nextShow?.let { ", Next: $it" } ?: ""
    contentDescription = "Channel $channelNumber $channelName$show$next"
    // Polite makes TalkBack read the updated now/next text after its current speech instead of
    // cutting it off.
    liveRegion = LiveRegionMode.Polite
}

fun Modifier.programmeCardSemantics(
    title: String,
    channelName: String,
    timeRange: String,
    genre: String?,
    isLive: Boolean,
): Modifier = this.semantics(mergeDescendants = false) {
    // The live prefix goes first, giving for example "Now live, News at Nine on Channel One,
    // 21:00-22:00, News"; a null genre drops the trailing part.
    val liveStatus = if (isLive) "Now live, " else ""
    val genreText = genre?.let { ", $it" } ?: ""
    contentDescription = "$liveStatus$title on $channelName, $timeRange$genreText"
    role = Role.Button
}

fun Modifier.vodCardSemantics(
    title: String,
    type: String,
    duration: String?,
    channelName: String?,
): Modifier = this.semantics(mergeDescendants = false) {
    val channel = channelName?.let { " from $it" } ?: ""
    val dur = duration?.let { ", $it" } ?: ""
    contentDescription = "$title, $type$channel$dur"
    role = Role.Button
}

fun Modifier.statusAnnouncement(text: String): Modifier =
    this.semantics(mergeDescendants = false) {
        contentDescription = text
        // Assertive interrupts ongoing speech so that changes to this text are announced at once.
        liveRegion = LiveRegionMode.Assertive
    }

fun Modifier.toggleSemantics(
    label: String,
    isOn: Boolean,
): Modifier = this.semantics(mergeDescendants = false) {
    contentDescription = label
    stateDescription = if (isOn) "On" else "Off"
    role = Role.Switch
}

fun Modifier.navItemSemantics(
    label: String,
    isSelected: Boolean = false,
): Modifier = this.semantics(mergeDescendants = false) {
    contentDescription = if (isSelected) "$label, selected" else label
    role = Role.Tab
}
