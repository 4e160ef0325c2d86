/*
 * Shows one live channel full screen in landscape and lays a tap-toggled overlay over it. The view
 * model's state flows pick what is drawn: a web embed when a URL is set, otherwise a Media3
 * PlayerView; a loading and retry caption; and, when the channel is unavailable, an opaque panel
 * in place of the player and overlay. The local flag showOverlay is shared by tap handling, a
 * five-second hide timer, the back handler and the play/pause button. Entering composition locks
 * orientation and keeps the screen on, and leaving it runs the disposal result built from the
 * saved orientation.
 */
package com.mirelix.ui.phone.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.ui.PlayerView
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.player.EmbeddedYouTubeWebView
import com.mirelix.ui.player.PlayerViewModel
import com.mirelix.ui.theme.PhoneDimens
import kotlinx.coroutines.delay

/**
 * Phone immersive player screen with auto-hide overlay.
 *
 * Tap to toggle overlay, auto-hide after 5 seconds.
 */
@Composable
fun PhonePlayerScreen(
    initialChannelNumber: Int,
    onBack: () -> Unit,
    viewModel: PlayerViewModel = hiltViewModel()
) {
    // Each collectAsState recomposes this screen whenever its view-model flow emits, so every
    // branch below reacts to the view model without explicit callbacks.
    val currentChannel by viewModel.currentChannel.collectAsState()
    val channelUnavailable by viewModel.channelUnavailable.collectAsState()
    val isPlayerLoading by viewModel.isPlayerLoading.collectAsState()
    val retryAttempt by viewModel.retryAttempt.collectAsState()
    val currentProgramme by viewModel.currentProgramme.collectAsState()
    val webViewUrl by viewModel.webViewUrl.collectAsState()
    // Starts true so the controls are visible on entry, which also starts the hide timer on the
    // first composition.
    var showOverlay by remember { mutableStateOf(true) }

    // Lock to landscape while screen is active
    val context = LocalContext.current
    // A safe cast: when the context is not an Activity this is null, and every orientation and
    // window call below is skipped through ?.
    val activity = context as? Activity
    // Keyed on Unit, so it runs once when the screen enters composition and disposes once when it
    // leaves, not on recomposition.
    DisposableEffect(Unit) {
        // Read before the landscape request overwrites it, so the value handed on below is the
        // orientation from before this screen; with no activity it falls back to UNSPECIFIED.
        val previousOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Keep screen on during playback
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A DisposableEffect block must end with its disposal result, so whatever
        // OrientationRestoreEffect returns is what runs when the screen leaves composition, given
        // the saved orientation.
        OrientationRestoreEffect(activity, previousOrientation)
    }

    // Keyed on the channel number, so loadChannel runs on entry and again only if the caller
    // passes a different number while the screen stays composed.
    LaunchedEffect(initialChannelNumber) {
        viewModel.loadChannel(initialChannelNumber)
    }

    // Auto-hide overlay after 5 seconds
    LaunchedEffect(showOverlay) {
        // The effect restarts each time showOverlay changes, which cancels any pending delay;
        // hiding by tap and showing again gives a fresh five-second window, and a false value does
        // nothing.
        if (showOverlay) {
            delay(5000)
            showOverlay = false
        }
    }

    // System back hides the overlay first; otherwise, or when the channel is unavailable, it leaves
    BackHandler {
        // Checked first because the overlay is never visible while the channel is unavailable, so
        // hiding it would swallow the press with nothing changing on screen.
        if (channelUnavailable) onBack()
        else if (showOverlay) showOverlay = false
        else onBack()
    }

    // The black root sits behind the player and receives taps on any area not claimed by a button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {
                // With indication set to null the toggle shows no ripple; taps on the overlay's
                // and panel's own buttons are handled by those buttons instead.
                showOverlay = !showOverlay
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Player surface (hidden when channel is unavailable)
        if (!channelUnavailable) {
            // Copied to a local so the null check smart-casts; a non-null URL selects the web
            // embed and null selects the native player.
            val url = webViewUrl
            if (url != null) {
                // YouTube embed
                EmbeddedYouTubeWebView(
                    url = url,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // ExoPlayer
                val player = remember { viewModel.getPlayer() }
                // The factory runs when the view is created and attaches the player remembered on
                // first composition.
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            this.player = player
                            // Media3's built-in controller is turned off because play/pause and
                            // back come from this screen's overlay, while its buffering spinner is
                            // always allowed.
                            useController = false
                            setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { view ->
                        if (view.player !== viewModel.getPlayer()) {
                            // Runs on recomposition; the identity check reattaches only when the
                            // view model hands out a different player instance than the view
                            // already holds.
                            view.player = viewModel.getPlayer()
                        }
                    }
                )
            }
        }

        // Buffering / retry indicator — channel name + retry info
        if (isPlayerLoading && !channelUnavailable) {
            // Drawn after the player surface, so the caption sits on top of it, and only while
            // loading with an available channel.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The Bengali name wins when present: channel 7 with a null nameBn and name
                    // "News" shows "7 News".
                    currentChannel?.let { ch ->
                        Text(
                            text = "${ch.channelNumber} ${ch.nameBn ?: ch.name}",
                            color = EkhonColors.textPrimary.copy(alpha = 0.8f),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // Zero means the first attempt and hides the line; from 1 upward the count is
                    // formatted through retry_format.
                    if (retryAttempt > 0) {
                        Text(
                            text = stringResource(R.string.retry_format, retryAttempt),
                            color = EkhonColors.textSecondary,
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }

        // Channel unavailable overlay
        if (channelUnavailable) {
            // The opaque background covers the whole screen, and in this state neither the player
            // nor the overlay is composed.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(EkhonColors.background),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The large number and name appear only when a channel is known; the message
                    // texts and buttons below show either way.
                    currentChannel?.let { ch ->
                        Text(
                            text = ch.channelNumber.toString(),
                            color = EkhonColors.accent,
                            fontSize = 48.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = ch.nameBn ?: ch.name,
                            color = EkhonColors.textPrimary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Text(
                        text = stringResource(R.string.channel_unavailable),
                        color = EkhonColors.textSecondary,
                        fontSize = 14.sp
                    )
                    Text(
                        text = stringResource(R.string.try_another_channel),
                        color = EkhonColors.textSecondary.copy(alpha = 0.6f),
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.height(16.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Switch Channel button
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(EkhonColors.primary)
                                .clickable {
                                    // This screen only asks the view model to move on; the panel
                                    // disappears once the channelUnavailable flow turns false.
                                    viewModel.channelUp()
                                }
                                .padding(horizontal = 24.dp, vertical = 10.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.switch_channel_button),
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                        // Back button
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(EkhonColors.surface)
                                .clickable { onBack() }
                                .padding(horizontal = 24.dp, vertical = 10.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.back_button),
                                color = EkhonColors.textPrimary,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
        }

        // Overlay — only when channel is available
        AnimatedVisibility(
            visible = showOverlay && !channelUnavailable,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // A Box lets the top bar, center button and bottom bar align independently on one
            // layer.
            Box(modifier = Modifier.fillMaxSize()) {
                // Top bar — back button + channel info
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(EkhonColors.overlayDark)
                        .padding(horizontal = PhoneDimens.overlayHorizontalPadding, vertical = 8.dp)
                        .align(Alignment.TopCenter),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start // Ensure start alignment
                ) {
                    // While the channel is available, this button and the unavailable panel's back
                    // button are the screen's own exits, besides system back through the handler
                    // above.
                    IconButton(onClick = onBack, content = PhonePlayerIcons.backIcon)
                    // Same name rule as the loading caption: nameBn when non-null, otherwise name.
                    currentChannel?.let { ch ->
                        Text(
                            text = ch.channelNumber.toString(),
                            modifier = Modifier.padding(start = 8.dp),
                            color = EkhonColors.accent,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = ch.nameBn ?: ch.name,
                            modifier = Modifier.padding(start = 8.dp),
                            color = EkhonColors.textPrimary,
                            fontSize = 16.sp
                        )
                    }
                }

                // Center — play/pause button
                val isPlaying by viewModel.isPlaying.collectAsState()
                // isPlaying is collected inside AnimatedVisibility, so it is observed only while
                // the overlay content is composed.
                IconButton(
                    onClick = {
                        viewModel.togglePlayPause()
                        showOverlay = true
                    },
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(EkhonColors.overlayMedium)
                ) {
                    // Receives the collected isPlaying value, so the icon follows playback state
                    // after each toggle.
                    PlaybackControlIcon(isPlaying)
                }

                // Bottom bar — EPG info
                currentProgramme?.let { prog ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(EkhonColors.overlayDark)
                                .padding(horizontal = PhoneDimens.overlayHorizontalPadding, vertical = 8.dp)
                                .align(Alignment.BottomCenter),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The bottom bar exists only when currentProgramme is non-null, and
                            // its value is shown as the text unchanged.
                            Text(
                                text = prog,
                                color = EkhonColors.textSecondary,
                                fontSize = 13.sp
                            )
                        }
                }
            }
        }
    }
}
