/*
 * Shows a full-screen dimmed overlay holding a card where the user picks a sleep timer length,
 * cancels a running timer, or goes back. A stored default length is read from shared preferences
 * once and merged with the fixed choices, and the card for that default gets the initial focus.
 * The caller owns all timer state: isTimerActive only decides whether the cancel button appears,
 * and each button just invokes its callback, so picking a duration calls onSelectDuration without
 * also calling onDismiss.
 */
package com.mirelix.ui.player

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard

@Composable
fun SleepTimerPicker(
    isTimerActive: Boolean,
    onSelectDuration: (minutes: Int) -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
) {
    // remember keeps one requester across recompositions so the same instance stays attached to
    // the initially focused duration card.
    val primaryActionFocusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    // Wrapped in remember, so preferences are read once when the picker enters composition and a
    // later change is not picked up while it stays shown; a missing key yields 0.
    val defaultMinutes = remember {
        context.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE).getInt("default_sleep_minutes", 0)
    }
    // Non-positive defaults are dropped and duplicates merged, for example default 45 gives [30,
    // 45, 60, 90, 120], default 60 gives [30, 60, 90, 120] and default 0 gives [30, 60, 90, 120].
    // Because a positive default is always kept, exactly one card matches the focus condition
    // below.
    val durations = (listOf(30, 60, 90, 120) + defaultMinutes).filter { it > 0 }.distinct().sorted()

    // The Unit key runs this once per entry into composition, not on every recomposition, so focus
    // is not pulled back to the default card while the user moves around.
    LaunchedEffect(Unit) {
        // The requester may not be attached yet; ignore failures.
        try {
            primaryActionFocusRequester.requestFocus()
        } catch (_: Exception) {
        }
    }

    // The overlay fills the screen and centres the dialog card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.overlayDark),
        contentAlignment = Alignment.Center,
    ) {
        // Clip comes before background so the surface colour follows the rounded corners, and
        // padding comes after so it insets the content inside that surface.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(EkhonColors.surface)
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = stringResource(R.string.sleep_timer),
                color = EkhonColors.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )

            Text(
                text = stringResource(R.string.sleep_timer_set),
                color = EkhonColors.textSecondary,
                fontSize = 16.sp,
            )

            // The column's 16dp spacing applies on both sides of this spacer, so the gap from
            // subtitle to the duration row is 16 + 8 + 16 = 40dp.
            Spacer(modifier = Modifier.height(8.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The list order sets the left-to-right order of the buttons; the default sleep
                // time from Settings (else the first) gets the initial focus. Each test tag is
                // built from the minutes, for example "sleep_timer_30_button".
                durations.forEachIndexed { index, minutes ->
                    FocusableCard(
                        onClick = { onSelectDuration(minutes) },
                        testTag = "sleep_timer_${minutes}_button",
                        focusRequester = if (minutes == defaultMinutes || (defaultMinutes <= 0 && index == 0)) primaryActionFocusRequester else null,
                    ) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(EkhonColors.primary)
                                .padding(horizontal = 24.dp, vertical = 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The minutes value is passed as the format argument of the
                            // plural-free string resource, so 90 shows as that string filled with
                            // 90.
                            Text(
                                text = stringResource(R.string.sleep_timer_minutes, minutes),
                                color = EkhonColors.textPrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }

            // Same stacking as above: 16 + 4 + 16 = 36dp between the duration row and the action
            // row.
            Spacer(modifier = Modifier.height(4.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // When no timer is running, the back button is the only item in this row.
                if (isTimerActive) {
                    FocusableCard(
                        onClick = onCancel,
                        testTag = "sleep_timer_cancel_button",
                    ) {
                        // The surfaceVariant background with secondary text sets the cancel and
                        // back actions apart from the primary-coloured duration choices.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(EkhonColors.surfaceVariant)
                                .padding(horizontal = 24.dp, vertical = 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = stringResource(R.string.sleep_timer_cancel),
                                color = EkhonColors.textSecondary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }

                // No focus requester is passed here, so this button is reached only by moving
                // focus from the duration row.
                FocusableCard(
                    onClick = onDismiss,
                    testTag = "sleep_timer_back_button",
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(EkhonColors.surfaceVariant)
                            .padding(horizontal = 24.dp, vertical = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.back_button),
                            color = EkhonColors.textSecondary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}
