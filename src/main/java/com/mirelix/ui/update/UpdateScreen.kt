/*
 * Draws a centred update prompt on the app background from three view model values: update
 * details, download progress and a force-update flag. The screen recomposes whenever any of them
 * changes. The flag picks the title and hides the skip button, so a forced update leaves only the
 * button that calls startUpdate on the view model. A progress bar appears once progress rises
 * above zero, and skipping is handed to the caller through onSkip.
 */
package com.mirelix.ui.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.mirelix.ui.components.EkhonColors

@Composable
fun UpdateScreen(
    onUpdateNow: () -> Unit = {},
    onSkip: () -> Unit = {},
    viewModel: UpdateViewModel = hiltViewModel()
) {
    // Each value is read through a state delegate, so every new emission from the view model
    // recomposes this screen.
    val updateInfo by viewModel.updateInfo.collectAsState()
    val downloadProgress by viewModel.downloadProgress.collectAsState()
    val isForceUpdate by viewModel.isForceUpdate.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(500.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(EkhonColors.surface)
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The title reads "Update required" for a forced update, otherwise "Update found".
            Text(
                text = if (isForceUpdate) "আপডেট আবশ্যক" else "আপডেট পাওয়া গেছে",
                color = EkhonColors.textPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )

            // With no update info the version line and notes are left out, but the title and
            // buttons still show.
            updateInfo?.let { info ->
                Text(
                    text = "সংস্করণ ${info.version}",
                    color = EkhonColors.accent,
                    fontSize = 20.sp
                )

                // Bengali release notes come first in larger secondary text; a null or blank value
                // shows nothing.
                info.releaseNotesBn?.let { notes ->
                    if (notes.isNotBlank()) {
                        Text(
                            text = notes,
                            color = EkhonColors.textSecondary,
                            fontSize = 16.sp
                        )
                    }
                }
                // Other release notes follow in smaller, dimmer text under the same null and blank
                // rule.
                info.releaseNotes?.let { notes ->
                    if (notes.isNotBlank()) {
                        Text(
                            text = notes,
                            color = EkhonColors.textDisabled,
                            fontSize = 14.sp
                        )
                    }
                }
            }

            // Download progress bar
            if (downloadProgress > 0f) {
                // Grey track for the bar; it stays hidden while progress is zero or less, so
                // nothing shows before a download reports progress.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(EkhonColors.background)
                ) {
                    // The fill width is the progress fraction of the track, so 0.4 fills 40
                    // percent of it; the value is expected to lie between 0 and 1.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(downloadProgress)
                            .clip(RoundedCornerShape(4.dp))
                            .background(EkhonColors.primary)
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The skip button is only offered when the update is optional.
                if (!isForceUpdate) {
                    Button(
                        onClick = onSkip,
                        colors = ButtonDefaults.colors(
                            containerColor = EkhonColors.background
                        )
                    ) {
                        Text("পরবর্তীতে", color = EkhonColors.textSecondary, fontSize = 16.sp)
                    }
                }

                // This button is shown in both modes and starts the update through the view model.
                Button(
                    onClick = { viewModel.startUpdate() }
                ) {
                    Text("এখনই আপডেট করুন", color = Color.White, fontSize = 18.sp)
                }
            }
        }
    }
}
