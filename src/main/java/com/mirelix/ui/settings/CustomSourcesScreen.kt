/*
 * Renders a TV settings screen where the user adds, lists, removes and imports custom stream
 * sources, all driven by the uiState flow of CustomSourcesViewModel. A single LazyColumn stacks,
 * in order, a heading, the add form, the source list (only when it is non-empty), an M3U import
 * card and a trailing label. AddUrlForm keeps its own text and reports a finished name and URL
 * through onAdd, which the screen forwards to addCustomSource. Each row forwards its remove click
 * with the source id, and ValidationBadge turns each row's status string into a small coloured
 * symbol.
 */
package com.mirelix.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text

import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard

@Composable
fun CustomSourcesScreen(
    onBack: () -> Unit,
    viewModel: CustomSourcesViewModel = hiltViewModel()
) {
    // Collecting the flow as Compose state makes the screen recompose on every emission, so
    // additions, removals and the import toggle made in the view model appear without any copy
    // kept here.
    val uiState by viewModel.uiState.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.Background),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 48.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Text(
                    text = "স্ট্রিম URL যোগ করুন",
                    color = EkhonColors.TextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Add source form
            item {
                // The form clears its own fields after calling onAdd, so the screen only forwards
                // the values and does not reset anything itself.
                AddUrlForm(
                    onAdd = { name, url ->
                        viewModel.addCustomSource(name, url)
                    }
                )
            }

            // Source list
            if (uiState.customSources.isNotEmpty()) {
                // The section heading and the rows are emitted only while the list is non-empty;
                // with no sources, the add form is followed directly by the import card.
                item {
                    Text(
                        text = "কাস্টম সোর্স",
                        color = EkhonColors.TextSecondary,
                        fontSize = 14.sp
                    )
                }
                // No key is given, so rows are identified by position. Removal passes the source
                // id, not its index.
                itemsIndexed(uiState.customSources) { _, source ->
                    CustomSourceItem(
                        name = source.name,
                        url = source.url,
                        channelNumber = source.channelNumber,
                        validationStatus = source.validationStatus,
                        onRemove = { viewModel.removeCustomSource(source.id) }
                    )
                }
            }

            item {
                var playlist by remember { mutableStateOf("") }
                // The same card serves two steps. While showM3UImport is false, a click only asks
                // the view model to reveal the text field. Once it is true, a click passes the
                // current playlist text to importM3U. That text lives in this item's remembered
                // state, not in the view model.
                FocusableCard(onClick = { if (uiState.showM3UImport) viewModel.importM3U(playlist) else viewModel.showM3UImport() }) {
                    Text(text = "M3U import", color = EkhonColors.TextPrimary, fontSize = 16.sp, modifier = Modifier.padding(12.dp))
                }
                // The field exists only in import mode, and singleLine is not set, so pasted
                // playlist text can span several lines.
                if (uiState.showM3UImport) {
                    BasicTextField(
                        value = playlist,
                        onValueChange = { playlist = it },
                        modifier = Modifier.fillMaxWidth().background(EkhonColors.Surface).padding(12.dp),
                        textStyle = TextStyle(color = EkhonColors.TextPrimary, fontSize = 14.sp),
                    )
                }
            }

            // This label is always the last item, whether or not any custom sources exist.
            item {
                Text(
                    text = "স্থানীয় সোর্স",
                    color = EkhonColors.TextSecondary,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Holds the typed name and URL in local remembered state and hands them upward only on a valid
 * submit, so the caller never sees partial input.
 */
@Composable
private fun AddUrlForm(
    onAdd: (name: String, url: String) -> Unit
) {
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(EkhonColors.Surface)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = "স্ট্রিম URL যোগ করুন",
            color = EkhonColors.TextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )

        // Name input
        BasicTextField(
            value = name,
            onValueChange = { name = it.take(50) },
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(EkhonColors.Background)
                .padding(12.dp),
            textStyle = TextStyle(
                color = EkhonColors.TextPrimary,
                fontSize = 16.sp
            ),
            cursorBrush = SolidColor(EkhonColors.Primary),
            decorationBox = { innerTextField ->
                Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                    // The hint is drawn only while the name is empty. innerTextField is composed
                    // after it, so the caret sits over the hint.
                    if (name.isEmpty()) {
                        Text(
                            text = "চ্যানেলের নাম",
                            color = EkhonColors.TextSecondary.copy(alpha = 0.5f),
                            fontSize = 16.sp
                        )
                    }
                    innerTextField()
                }
            }
        )

        // URL input
        BasicTextField(
            value = url,
            onValueChange = { url = it },
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(EkhonColors.Background)
                .padding(12.dp),
            textStyle = TextStyle(
                color = EkhonColors.TextPrimary,
                fontSize = 14.sp
            ),
            singleLine = true,
            cursorBrush = SolidColor(EkhonColors.Primary),
            decorationBox = { innerTextField ->
                Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                    // This is the same hint pattern as the name field, shown only while the URL is
                    // empty.
                    if (url.isEmpty()) {
                        Text(
                            text = "https://... (HLS/DASH/MP4)",
                            color = EkhonColors.TextSecondary.copy(alpha = 0.5f),
                            fontSize = 14.sp
                        )
                    }
                    innerTextField()
                }
            }
        )

        // Add button
        FocusableCard(
            onClick = {
                if (name.isNotBlank() && url.isNotBlank()) {
                    onAdd(name, url)
                    // Clearing both fields after the hand-off empties the form for the next entry.
                    // It also makes the button look dimmed again until new text is typed.
                    name = ""
                    url = ""
                }
            }
        ) {
            // The background uses the same non-blank test as the click, so the button shows full
            // colour exactly when a click would add. Otherwise the click still lands but does
            // nothing.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (name.isNotBlank() && url.isNotBlank()) EkhonColors.Primary
                        else EkhonColors.Primary.copy(alpha = 0.3f)
                    )
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "যোগ করুন",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * Lays out one source row from plain values with no state of its own; removal is delegated to
 * onRemove.
 */
@Composable
private fun CustomSourceItem(
    name: String,
    url: String,
    channelNumber: Int?,
    validationStatus: String,
    onRemove: () -> Unit
) {
    // The info column takes weight 1f, so it absorbs the remaining width and keeps the remove
    // button pinned at the row's end whatever the name and URL lengths.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(EkhonColors.Surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Channel number
        if (channelNumber != null) {
            // The number badge appears only for a non-null channelNumber; without it, the info
            // column starts at the row's left padding.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(EkhonColors.Accent)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = channelNumber.toString(),
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Info
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = name,
                    color = EkhonColors.TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                // Validation indicator
                ValidationBadge(validationStatus)
            }
            // Long URLs are cut to 60 characters plus an ellipsis. A 75-character URL shows its
            // first 60 characters followed by "…", while one of exactly 60 characters shows in
            // full with no ellipsis.
            Text(
                text = url.take(60) + if (url.length > 60) "…" else "",
                color = EkhonColors.TextSecondary,
                fontSize = 11.sp
            )
        }

        // Remove button
        FocusableCard(
            onClick = onRemove
        ) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(EkhonColors.Error)
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "মুছুন",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

@Composable
private fun ValidationBadge(status: String) {
    // Only these four exact, case-sensitive strings get a symbol; any other status, such as
    // "Verified" or an empty string, falls to "?" in the secondary text colour.
    val (text, color) = when (status) {
        "verified" -> "✓" to EkhonColors.Success
        "rejected" -> "✕" to EkhonColors.Error
        "unverified" -> "⚠️" to EkhonColors.Warning
        "validating" -> "…" to EkhonColors.Warning
        else -> "?" to EkhonColors.TextSecondary
    }
    // The tint is the status colour at 20% alpha behind the symbol drawn in full colour, so each
    // status keeps a single hue.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.2f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(text = text, color = color, fontSize = 10.sp)
    }
}
