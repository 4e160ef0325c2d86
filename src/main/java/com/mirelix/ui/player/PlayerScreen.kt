/*
 * Renders the fullscreen TV player: PlayerScreen collects the view model's state flows into
 * Compose state, maps remote-control keys to view model actions, and stacks the video surface,
 * status screens, number entry, switch animation, overlay, sleep timer picker and goodnight screen
 * in one Box, where later children draw over earlier ones. Video comes from an ExoPlayer-backed
 * PlayerView, or from EmbeddedYouTubeWebView when the view model supplies a web URL. That WebView
 * sets consent cookies before its first load and places the page in a clipped container larger
 * than the screen. After every page load it runs scripts that accept consent prompts, follow a
 * live or watch link and restyle the watch page. The scripts report playback by logging a console
 * line starting with EKHON_PLAYING, which fades out a black cover view; a URL change resets the
 * script flags, shows the cover again and reloads.
 */
package com.mirelix.ui.player

import com.mirelix.player.AudioOnlyOverlay
import android.annotation.SuppressLint
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.sleeptimer.SleepTimerManager
import com.mirelix.ui.components.AppLogo
import com.mirelix.ui.components.AppLogoSize
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

/**
 * Fullscreen video player.
 *
 * Layout:
 * - Embedded YouTube WebView or ExoPlayer video (background)
 * - Loading / channel unavailable / goodnight screens
 * - Channel number input (top center)
 * - ChannelSwitchTransition overlay
 * - PlayerOverlay and sleep timer picker
 *
 * Key handling:
 * - Up/Down = channel up/down (when no controls are shown), CH+/CH- always
 * - Left/Right = seek or show overlay
 * - Select/Enter = play/pause
 * - Number keys = channel number input
 * - Menu/Info/TV input = show overlay
 * - Back = close picker, hide overlay (if visible) or exit player
 * - Media keys (play/pause/rewind/forward/mute) = playback control
 */
@Composable
fun PlayerScreen(
    initialChannelNumber: Int,
    onBack: () -> Unit,
    onDemoExpired: () -> Unit = {},
    viewModel: PlayerViewModel = hiltViewModel()
) {
    // Every flow is read through collectAsState, so each emission recomposes this screen. The key
    // handler, the BackHandler callback and the child composables are rebuilt with the new values,
    // so none of them needs its own subscription.
    val currentChannel by viewModel.currentChannel.collectAsState()
    // Overlay visibility feeds three places: the focus effect, the blocking flag in the key
    // handler and the isVisible argument of PlayerOverlay. A stale value in any one of them would
    // send D-pad keys to the wrong target.
    val isOverlayVisible by viewModel.isOverlayVisible.collectAsState()
    // The digits typed so far, shown by ChannelNumberInput at the top centre; the view model owns
    // when they are committed or cleared.
    val numberInput by viewModel.channelNumberInput.collectAsState()
    // Non-null while a switch animation should run; ChannelSwitchTransition reports completion
    // through clearSwitchAnimation, which lets the view model reset it.
    val switchDirection by viewModel.channelSwitchAnimation.collectAsState()
    // Recovery state is only passed through to PlayerOverlay; the loading overlay below uses the
    // separate retry counter instead.
    val recoveryState by viewModel.recoveryState.collectAsState()
    // When true, AudioOnlyOverlay is drawn above the video surface, unless the channel is
    // unavailable.
    val isAudioOnly by viewModel.isAudioOnlyState.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    // The strongest playback state here: when true the video surface is removed from composition,
    // the audio-only and loading overlays are suppressed, PlayerOverlay is forced invisible, focus
    // moves to the next-channel card and Back exits directly.
    val channelUnavailable by viewModel.channelUnavailable.collectAsState()
    // Passed to PlayerOverlay only; toggling goes through viewModel.toggleFavourite from the
    // overlay callback.
    val isFavourite by viewModel.isFavourite.collectAsState()
    // Shown under the loading dots only when it is above zero, and also forwarded to the overlay.
    val recoveryRetryAttempt by viewModel.retryAttempt.collectAsState()
    // Drives the loading overlay, which sits above the video but below the status screens.
    val isPlayerLoading by viewModel.isPlayerLoading.collectAsState()
    // Current programme data, forwarded unchanged to PlayerOverlay.
    val currentProgramme by viewModel.currentProgramme.collectAsState()
    // A non-null value selects the embedded web page branch; null falls back to the native
    // PlayerView. Switching between the two removes one view from composition and creates the
    // other.
    val webViewUrl by viewModel.webViewUrl.collectAsState()

    // Overlay auto-hide timeout, read once
    val overlayAutoHideSeconds = remember { viewModel.getOverlayAutoHideSeconds() }

    // Timer state is used in two ways: PlayerOverlay shows it, and the picker derives
    // isTimerActive from it.
    val sleepTimerState by viewModel.sleepTimerState.collectAsState()
    // Minutes of the running timer, forwarded to the overlay for display.
    val sleepTimerMinutes by viewModel.sleepTimerMinutes.collectAsState()
    // Highest priority of all states. While true, any key press and the Back handler both resume
    // instead of doing anything else, and the goodnight screen draws over every other layer.
    val showGoodnightScreen by viewModel.showGoodnight.collectAsState()
    // Demo state is only displayed by the overlay; expiry itself arrives as a separate event
    // stream collected below.
    val demoState by viewModel.demoState.collectAsState()
    // Picker visibility lives only in this composable, not in the view model. Because it uses
    // remember and not rememberSaveable, it returns to false whenever the screen is recreated.
    var showSleepTimerPicker by remember { mutableStateOf(false) }

    // Attached to the focusable root Box; holding focus there is what lets onPreviewKeyEvent see
    // remote keys when no control has focus.
    val focusRequester = remember { FocusRequester() }
    // Attached to the next-channel card on the unavailable screen, which exists only while
    // channelUnavailable is true.
    val unavailableNextFocus = remember { FocusRequester() }

    // Load starting channel
    LaunchedEffect(initialChannelNumber) {
        // Keyed on the channel number, so the effect reruns only when a different starting channel
        // is passed, not on every recomposition.
        viewModel.loadChannel(initialChannelNumber)
    }

    // Request focus on launch so onPreviewKeyEvent receives keys immediately
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition, before the user presses anything, so
        // the first key already reaches the preview handler.
        focusRequester.requestFocus()
    }

    // Move focus based on active UI state
    LaunchedEffect(channelUnavailable, isOverlayVisible, showSleepTimerPicker) {
        // Order matters: the unavailable screen takes precedence over the overlay and picker
        // flags. Focus returns to the root only when neither overlay nor picker is showing;
        // otherwise focus is left where it is so their controls keep it.
        if (channelUnavailable) {
            // FocusRequester.requestFocus throws when the requester is not attached to a composed
            // node. The empty catch keeps this effect from crashing in that case and simply skips
            // the focus move.
            try { unavailableNextFocus.requestFocus() } catch (_: Exception) {}
        } else if (!isOverlayVisible && !showSleepTimerPicker) {
            // Runs again each time the overlay hides or the picker closes, so remote keys go back
            // to the root handler instead of staying on a control that has left the screen.
            try { focusRequester.requestFocus() } catch (_: Exception) {}
        }
    }

    // Handle demo expiration
    LaunchedEffect(Unit) {
        // collect suspends for as long as the screen is composed, so every emission of demoExpired
        // calls onDemoExpired. Leaving composition cancels the coroutine and stops collection.
        viewModel.demoExpired.collect {
            // The host decides what expiry means; the default parameter does nothing.
            onDemoExpired()
        }
    }

    // On resume, notify the view model and re-request focus
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the old observer is removed in onDispose
    // and a new one is added, so at most one observer per owner is registered.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME is acted on; every other lifecycle event passes through unused.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // addObserver replays events up to the current state, so if the lifecycle is
                // already resumed this also fires once right after the screen first composes, not
                // only on a later return to the foreground.
                viewModel.onResumeFromIntent()
                // Focus can be lost while the activity is paused, so it is taken back on resume;
                // the catch covers a requester that is not yet attached.
                try { focusRequester.requestFocus() } catch (_: Exception) {}
            }
        }
        // Registration happens inside the effect so it is paired with removal in onDispose below.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here keeps a screen that has left composition from receiving
        // lifecycle callbacks.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Handle back button — priority: goodnight > picker > unavailable > overlay > exit
    BackHandler(onBack = {
        when {
            // Normally the preview key handler consumes Back first while the goodnight screen
            // shows; this branch covers back events that reach the dispatcher without passing
            // through that handler.
            showGoodnightScreen -> viewModel.resumeFromSleep()
            // Closing the picker takes priority over hiding the overlay and leaves the player
            // running.
            showSleepTimerPicker -> showSleepTimerPicker = false
            // On the unavailable screen Back always leaves the player, even if the overlay flag is
            // still set.
            channelUnavailable -> onBack()
            // With the overlay showing, the first Back only hides it; a second Back reaches the
            // else branch and exits.
            isOverlayVisible -> viewModel.hideOverlay()
            else -> onBack()
        }
    })

    // The root Box is made focusable and attached to focusRequester so it can hold focus itself.
    // onPreviewKeyEvent runs on the way down to any focused child, so this handler sees every key
    // before the overlay or cards do.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // The Android key code is read from the native event so the KeyEvent.KEYCODE
                // constants can be compared directly.
                val native = event.nativeKeyEvent

                // Goodnight screen — any button resumes
                if (showGoodnightScreen) {
                    // Any key-down, including Back and D-pad keys, dismisses the goodnight screen.
                    // The event is consumed so it does not also change channel or toggle playback.
                    viewModel.resumeFromSleep()
                    // Returning true stops the event here, so no child and no BackHandler sees the
                    // same press.
                    return@onPreviewKeyEvent true
                }

                // Back closes the sleep timer picker
                if (showSleepTimerPicker && native.keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is handled here rather than left to BackHandler because the picker may
                    // hold focus. Consuming the key in preview closes it before any child can
                    // react.
                    showSleepTimerPicker = false
                    // Consumed so the same Back press does not also hide the overlay or exit.
                    return@onPreviewKeyEvent true
                }

                // Only KeyDown reaches this point; KeyUp and other types were returned unconsumed
                // at the top of the handler.
                val keyCode = native.keyCode
                // While controls are shown, D-pad keys go to them
                val blocking = channelUnavailable || showSleepTimerPicker || isOverlayVisible
                // Branches are tried in order. Digits go first, so number entry works even over
                // the overlay or picker. CH+ and CH- always switch. D-pad up and down switch only
                // when nothing is blocking; otherwise the arrow and select keys fall through
                // unconsumed. Example: overlay visible and DPAD_UP pressed gives blocking true,
                // skips the 209 branch, matches the 215 branch and returns false, so the overlay's
                // focused control receives it.
                when {
                    // handleNumberKeyEvent reports whether it treated the code as a digit and
                    // passed it to onNumberInput; a true result consumes the key.
                    handleNumberKeyEvent(keyCode, viewModel::onNumberInput) -> true
                    // Dedicated channel keys ignore the blocking flag, so CH+ changes channel even
                    // with the overlay or picker open.
                    keyCode == KeyEvent.KEYCODE_CHANNEL_UP -> {
                        viewModel.channelUp(); true
                    }
                    // Same as CH+: always handled, whatever overlay is showing.
                    keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                        viewModel.channelDown(); true
                    }
                    // D-pad up maps to channelUp only when no control is showing; otherwise the
                    // arrow key moves focus instead.
                    keyCode == KeyEvent.KEYCODE_DPAD_UP && !blocking -> {
                        viewModel.channelUp(); true
                    }
                    // D-pad down mirrors the up branch and calls channelDown under the same
                    // condition.
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !blocking -> {
                        viewModel.channelDown(); true
                    }
                    // Returning false lets Compose focus handling deliver these keys to the
                    // focused control. Media keys are not in this list, so for example
                    // MEDIA_REWIND still seeks while the overlay is open.
                    blocking && (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) -> false
                    else -> when (keyCode) {
                        // Reached only when nothing is blocking; select toggles playback and
                        // reveals the overlay.
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            viewModel.togglePlayPause(revealOverlay = true); true
                        }
                        // Returned unconsumed so the system back dispatch reaches BackHandler,
                        // which applies the priority order above.
                        KeyEvent.KEYCODE_BACK -> false
                        // Menu, Info and TV input all open the overlay; they are not in the
                        // blocking list, so they also work while it is already open.
                        KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_TV_INPUT -> {
                            viewModel.showOverlay(); true
                        }
                        // The seek call's Boolean result becomes this handler's result, so the
                        // view model decides whether the key counts as consumed. D-pad left only
                        // gets here when nothing is blocking, while MEDIA_REWIND gets here in
                        // every state.
                        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND ->
                            viewModel.seekBackwardOrShowOverlay()
                        // Mirrors the backward branch: the view model's return value decides
                        // consumption, and fast-forward works even while controls are showing.
                        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->
                            viewModel.seekForwardOrShowOverlay()
                        // The dedicated play/pause key behaves like select but is never blocked.
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                            viewModel.togglePlayPause(revealOverlay = true); true
                        }
                        // Separate play and pause keys call explicit methods instead of toggling,
                        // so pressing play twice keeps playing.
                        KeyEvent.KEYCODE_MEDIA_PLAY -> {
                            viewModel.play(revealOverlay = true); true
                        }
                        // Explicit pause that also reveals the overlay, like the other playback
                        // keys.
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                            viewModel.pause(revealOverlay = true); true
                        }
                        // Both mute key codes call the same toggle; unlike the playback keys, no
                        // overlay reveal is requested.
                        KeyEvent.KEYCODE_MUTE, KeyEvent.KEYCODE_VOLUME_MUTE -> {
                            viewModel.toggleMute(); true
                        }
                        else -> false
                    }
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Video: embedded YouTube page when a web URL is set, otherwise ExoPlayer
        if (!channelUnavailable) {
        // Copied to a local because a property delegated through collectAsState cannot be
        // smart-cast; the null check below needs a stable value.
        val embedUrl = webViewUrl
        // A web URL takes precedence over the native player whenever the view model provides one.
        if (embedUrl != null) {
            // The embedded page keeps one WebView across URL changes and reloads it itself, so a
            // channel switch between two web channels does not recreate the view.
            EmbeddedYouTubeWebView(
                url = embedUrl,
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // Fallback to native playback for non-YouTube sources
            val exoPlayer = remember { viewModel.getPlayer() }
            // The factory runs once to create the PlayerView. The update block runs on
            // recomposition and only rebinds when the remembered player instance differs from the
            // one attached.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        // The player instance is owned by the view model; the view only renders
                        // it.
                        setPlayer(exoPlayer)
                        // The built-in controller is turned off, so the view shows no controls of
                        // its own; on-screen controls come from PlayerOverlay.
                        useController = false
                        // SHOW_BUFFERING_ALWAYS shows the spinner whenever the player is
                        // buffering, whether or not playback is set to start.
                        setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { pv ->
                    if (pv.player !== exoPlayer) {
                        // Reference comparison avoids calling setPlayer on every recomposition
                        // when nothing changed.
                        pv.setPlayer(exoPlayer)
                    }
                }
            )
        }
        } // end if (!channelUnavailable)

        // Drawn after the video so it covers the picture while only audio is wanted; skipped on
        // the unavailable screen, which has its own opaque background.
        if (isAudioOnly && !channelUnavailable) {
            // Receives the nullable current channel directly; handling of null is left to the
            // overlay.
            AudioOnlyOverlay(channel = currentChannel, modifier = Modifier.fillMaxSize())
        }

        // Loading overlay — shown over the player while it is loading
        if (isPlayerLoading && !channelUnavailable) {
            // Sits over the video with no background, so the PlayerView buffering spinner or the
            // web cover remains visible behind the dots and text.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // spacedBy(12.dp) places a fixed gap between the dots, the channel line and the
                // optional retry line.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The pulsing dots are purely decorative and do not depend on any player
                    // state.
                    LoadingDots()
                    // Skipped while no channel is known. Otherwise the line reads number then
                    // name, using nameBn when present and name otherwise, e.g. channel 12 with
                    // nameBn null shows 12 followed by its name.
                    currentChannel?.let { ch ->
                        Text(
                            text = "${ch.channelNumber} ${ch.nameBn ?: ch.name}",
                            color = EkhonColors.textPrimary.copy(alpha = 0.8f),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // The retry line appears only after the first retry; for example attempt 2
                    // formats R.string.retry_format with 2, while attempt 0 shows nothing.
                    if (recoveryRetryAttempt > 0) {
                        // Uses the scaled body style, so its size follows the theme scaling rather
                        // than the fixed 18.sp of the channel line above.
                        Text(
                            text = stringResource(R.string.retry_format, recoveryRetryAttempt),
                            color = EkhonColors.textSecondary,
                            style = EkhonTypography.bodyMedium.scaled()
                        )
                    }
                }
            }
        }


        // Channel unavailable overlay
        if (channelUnavailable) {
            // The opaque background hides whatever is left behind it; the video surface itself is
            // already removed from composition in this state.
            Box(
                modifier = Modifier.fillMaxSize().background(EkhonColors.background),
                contentAlignment = Alignment.Center
            ) {
                // Items use the theme's item spacing, with explicit Spacers adding extra gaps
                // around the message block.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing)
                ) {
                    // The small logo tops the unavailable screen, as it does the goodnight screen.
                    AppLogo(size = AppLogoSize.Small)

                    // Number and name render only when a channel is known; the message and buttons
                    // below appear either way.
                    currentChannel?.let { ch ->
                        Text(
                            ch.channelNumber.toString(),
                            color = EkhonColors.accent,
                            style = EkhonTypography.displayLarge.scaled()
                        )
                        // Same nameBn-then-name fallback as the loading line.
                        Text(
                            ch.nameBn ?: ch.name,
                            color = EkhonColors.textPrimary,
                            style = EkhonTypography.headlineLarge.scaled()
                        )
                    }

                    // Extra small gap separating the channel identity from the unavailable
                    // message.
                    Spacer(Modifier.height(EkhonDimens.smallSpacing))

                    // Primary message, followed by a dimmer hint at 60% alpha.
                    Text(
                        stringResource(R.string.channel_unavailable),
                        color = EkhonColors.textSecondary,
                        style = EkhonTypography.titleLarge.scaled()
                    )
                    // The hint uses textSecondary at 0.6 alpha so it reads as less important than
                    // the main message.
                    Text(
                        stringResource(R.string.try_another_channel),
                        color = EkhonColors.textSecondary.copy(alpha = 0.6f),
                        style = EkhonTypography.bodyMedium.scaled()
                    )

                    // Gap before the button row, using the same item spacing as the column.
                    Spacer(Modifier.height(EkhonDimens.itemSpacing))

                    // Two buttons side by side; the first carries the focus requester that the
                    // focus effect targets when this screen appears.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The focus effect above lands on this card via unavailableNextFocus, so
                        // select on the remote immediately calls channelUp.
                        FocusableCard(
                            onClick = { viewModel.channelUp() },
                            modifier = Modifier.clip(RoundedCornerShape(EkhonDimens.smallCornerRadius)),
                            testTag = "player_unavailable_next_button",
                            focusRequester = unavailableNextFocus
                        ) {
                            // Horizontal padding is 1.5 times the card padding, so both buttons
                            // get the same width treatment.
                            Text(
                                "CH ▼",
                                color = EkhonColors.textPrimary,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(
                                    horizontal = EkhonDimens.cardPadding * 1.5f,
                                    vertical = EkhonDimens.smallSpacing
                                )
                            )
                        }

                        // This card calls the screen's onBack directly, the same action as the
                        // Back key in this state.
                        FocusableCard(
                            onClick = onBack,
                            modifier = Modifier.clip(RoundedCornerShape(EkhonDimens.smallCornerRadius)),
                            testTag = "player_unavailable_back_button"
                        ) {
                            // Drawn in the secondary text colour, so it stands out less than the
                            // first button.
                            Text(
                                "BACK",
                                color = EkhonColors.textSecondary,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(
                                    horizontal = EkhonDimens.cardPadding * 1.5f,
                                    vertical = EkhonDimens.smallSpacing
                                )
                            )
                        }
                    }
                }
            }
        }

        // Channel number input
        ChannelNumberInput(
            currentInput = numberInput,
            onNumberInput = { viewModel.onNumberInput(it) },
            onComplete = { viewModel.onNumberInputComplete() },
            onClear = { viewModel.clearNumberInput() },
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 48.dp)
        )

        // Channel switch transition animation
        ChannelSwitchTransition(
            channel = currentChannel,
            direction = switchDirection,
            onAnimationComplete = { viewModel.clearSwitchAnimation() },
            modifier = Modifier.align(Alignment.Center)
        )

        // Player overlay (hidden during unavailable state)
        PlayerOverlay(
            channel = currentChannel,
            isVisible = isOverlayVisible && !channelUnavailable && !showGoodnightScreen,
            recoveryState = recoveryState,
            retryAttempt = recoveryRetryAttempt,
            isPlaying = isPlaying,
            isFavourite = isFavourite,
            isAudioOnly = isAudioOnly,
            sleepTimerState = sleepTimerState,
            sleepTimerMinutes = sleepTimerMinutes,
            autoHideSeconds = overlayAutoHideSeconds,
            demoState = demoState,
            currentProgramme = currentProgramme,
            onDismiss = { viewModel.hideOverlay() },
            onChannelUp = { viewModel.channelUp() },
            onTogglePlayPause = { viewModel.togglePlayPause(revealOverlay = true) },
            onToggleFavourite = { viewModel.toggleFavourite() },
            onToggleAudioOnly = { viewModel.toggleAudioOnly() },
            onSleepTimerClick = {
                viewModel.hideOverlay()
                showSleepTimerPicker = true
            },
            onBack = onBack
        )


        // Sleep timer picker
        if (showSleepTimerPicker) {
            // The picker treats any state other than INACTIVE and EXPIRED as a running timer,
            // which decides whether it offers a cancel action.
            val isActive = sleepTimerState != SleepTimerManager.TimerState.INACTIVE && sleepTimerState != SleepTimerManager.TimerState.EXPIRED
            // Each picker callback also clears showSleepTimerPicker, so the picker closes after a
            // choice, a cancel or a dismiss; the focus effect then returns focus to the root.
            SleepTimerPicker(
                isTimerActive = isActive,
                onSelectDuration = { minutes ->
                    viewModel.startSleepTimer(minutes)
                    showSleepTimerPicker = false
                },
                onCancel = {
                    viewModel.cancelSleepTimer()
                    showSleepTimerPicker = false
                },
                onDismiss = { showSleepTimerPicker = false }
            )
        }

        // Goodnight screen — shown when the timer expires; any button resumes
        if (showGoodnightScreen) {
            // Last child of the Box, so it draws over the video, overlay and picker alike; the key
            // handler consumes every press while it shows.
            Box(
                modifier = Modifier.fillMaxSize().background(EkhonColors.background),
                contentAlignment = Alignment.Center
            ) {
                // Same column layout and spacing as the unavailable screen.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing)
                ) {
                    // Logo, then greeting in the accent colour, then the resume hint.
                    AppLogo(size = AppLogoSize.Small)
                    // Uses the large display style like the channel number on the unavailable
                    // screen.
                    Text(
                        stringResource(R.string.goodnight),
                        color = EkhonColors.accent,
                        style = EkhonTypography.displayLarge.scaled()
                    )
                    // The hint only describes the behaviour; the actual resume is done by the key
                    // handler and BackHandler.
                    Text(
                        stringResource(R.string.press_any_button_resume),
                        color = EkhonColors.textSecondary,
                        style = EkhonTypography.bodyLarge.scaled()
                    )
                }
            }
        }

    }
}

// ── Loading dots animation ──────────────────────────────────────

@Composable
private fun LoadingDots() {
    // One infinite transition drives all three dot animations, so they share one clock.
    val infiniteTransition = rememberInfiniteTransition(label = "loading")
    // Dots are 12.dp circles spaced 8.dp apart.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each dot animates alpha between 0.3 and 1.0 over 600 ms and reverses. The tween delay of
        // index times 200 ms (0, 200 and 400 ms) offsets the dots from each other, giving a
        // rippling pulse.
        repeat(3) { index ->
            val alpha by infiniteTransition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1.0f,
                animationSpec = infiniteRepeatable(
                    animation = tween(600, delayMillis = index * 200),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "dot_$index"
            )
            // The animated alpha is applied to the primary colour, not to the Box, so only the
            // fill fades.
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(EkhonColors.primary.copy(alpha = alpha))
            )
        }
    }
}

// ── Embedded YouTube WebView ──────────────────────────────
// Scripts injected into the YouTube mobile page.

// Clicks through Google's cookie consent UI.
private const val YOUTUBE_CONSENT_JS = """
(function() {
    try {
        // Strategy 1: Click buttons with consent-related text
        var all = document.querySelectorAll('button, a, input[type="submit"], [role="button"]');
        for (var i = 0; i < all.length; i++) {
            var el = all[i];
            var text = (el.textContent || el.value || '').toLowerCase().trim();
            var label = (el.getAttribute('aria-label') || '').toLowerCase();
            if (text.match(/^(accept|agree|i agree|accept all|accept & continue|allow all|consent|yes, i agree|continue)$/) ||
                text.includes('accept all') || text.includes('agree') ||
                label.includes('accept') || label.includes('agree')) {
                el.click();
                return 'clicked: ' + text;
            }
        }

        // Strategy 2: Google consent form — find form with save/consent action and submit
        var forms = document.querySelectorAll('form');
        for (var j = 0; j < forms.length; j++) {
            var action = (forms[j].action || '').toLowerCase();
            if (action.includes('consent') || action.includes('save') || action.includes('yes')) {
                var submitBtn = forms[j].querySelector('button, input[type="submit"]');
                if (submitBtn) { submitBtn.click(); return 'form submit: ' + action; }
                forms[j].submit();
                return 'form submitted: ' + action;
            }
        }

        // Strategy 3: Consent banner overlay (inline on youtube.com pages)
        var consentBanner = document.querySelector('.consent-bump-v2-lightbox, #consent-bump, tp-yt-paper-dialog');
        if (consentBanner) {
            var btnsInBanner = consentBanner.querySelectorAll('button, [role="button"]');
            // Last button is usually "Accept" in Google's consent UI
            if (btnsInBanner.length > 0) {
                btnsInBanner[btnsInBanner.length - 1].click();
                return 'banner button clicked';
            }
        }

        // Strategy 4: Nuclear — if page looks like consent and has buttons, click last one
        var isConsentPage = document.title.toLowerCase().includes('consent') ||
                            document.title.toLowerCase().includes('before you continue') ||
                            window.location.href.includes('consent');
        if (isConsentPage) {
            var btns = document.querySelectorAll('button');
            if (btns.length >= 2) { btns[btns.length - 1].click(); return 'consent page: last button'; }
            if (btns.length === 1) { btns[0].click(); return 'consent page: only button'; }
        }

        return 'no consent elements found';
    } catch(e) { return 'consent error: ' + e.message; }
})()
"""

// ── Channel click + navigation ──────────────────────────
// Opens the channel's live stream. Once on a watch page it also:
// 1. Injects hide-chrome CSS if missing
// 2. Unmutes and plays the video
// 3. Logs EKHON_PLAYING when playback starts
private const val YOUTUBE_CHANNEL_CLICK_JS = """
(function() {
    try {
        // If already on a watch page, inject hide CSS directly
        if (window.location.href.includes('/watch')) {
            console.warn('EKHON_CLICK: already on watch page, applying hide CSS');
            setTimeout(function() {
                if (!document.getElementById('mirelix-hide')) {
                    var s = document.createElement('style');
                    s.id = 'mirelix-hide';
                    s.textContent = [
                        'html, body { overflow:hidden!important; margin:0!important; padding:0!important; background:#000!important; }',
                        'ytm-app, ytm-watch, ytm-page-manager, .page-container { padding-top:0!important; margin-top:0!important; }',
                        'header, ytm-mobile-topbar-renderer, .mobile-topbar-header,',
                        '.topbar-header, #header, .sticky-header, ytm-app-header-renderer,',
                        'ytm-pivot-bar-renderer, .pivot-bar,',
                        '.watch-below-the-player,',
                        '.slim-video-information-renderer, ytm-slim-video-information-renderer,',
                        'ytm-slim-video-action-bar-renderer, .slim-video-action-bar,',
                        'ytm-comment-section-header-renderer, ytm-engagement-panel-section-list-renderer,',
                        '#related, #comments, #description,',
                        'ytm-compact-video-renderer, .related-chips-slot-wrapper,',
                        'lazy-list,',
                        '.ytp-ad-module, .ytp-ad-overlay-container, .ad-showing,',
                        'ytm-promoted-sparkles-web-renderer, ytm-statement-banner-renderer,',
                        'ytm-watch-metadata-app-promo-renderer, .companion-ad-container,',
                        'ytm-autonav-toggle-button-renderer, .autonav-bar,',
                        'tp-yt-paper-dialog, yt-dialog-renderer, ytm-consent-bump-v2-renderer,',
                        '.consent-bump-v2-lightbox, #consent-bump, .yt-dialog-renderer,',
                        'ytm-dialog-renderer, .dialog-container, [class*="consent-bump"],',
                        'ytm-upsell-dialog-renderer, ytm-popup-container,',
                        '.ytm-autonav-bar, .promo-tooltip, .ytp-sb-subscribe,',
                        '.yt-spec-toast-container, ytmusic-dialog, .yt-toast-renderer',
                        '{ display:none!important; }',
                        'tp-yt-iron-overlay-backdrop, .tp-yt-iron-overlay-backdrop,',
                        '.iron-overlay-backdrop, [class*="backdrop"] { display:none!important; opacity:0!important; }',
                        '#player { min-height:56.25vw!important; margin:-190px 0 0 0!important; padding:0!important; }',
                        '.player-api, .html5-video-player { margin:0!important; padding:0!important; }'
                    ].join('\n');
                    document.head.appendChild(s);
                    console.warn('EKHON_HIDE: injected from channel-click (already on watch)');
                }
                var v = document.querySelector('video');
                if (v) {
                    v.muted = false;
                    if (v.paused) { v.play().catch(function(){}); }
                }
                window.scrollTo(0, 0);
                // Signal video playing for overlay removal
                if (!window._ekhonPlayingWatcher) {
                    window._ekhonPlayingWatcher = true;
                    var _fire1 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                    var v0 = document.querySelector('video');
                    if (v0) {
                        v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire1('playing event'); });
                        v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire1('timeupdate event'); });
                    }
                    var pc = setInterval(function() {
                        var vid = document.querySelector('video');
                        if (vid && !vid.paused && vid.readyState >= 2) {
                            clearInterval(pc); _fire1('poll readyState='+vid.readyState);
                        }
                        if (vid && !vid._ekhonL2) { vid._ekhonL2=true;
                            vid.addEventListener('playing', function() { clearInterval(pc); _fire1('late playing'); });
                        }
                    }, 150);
                    setTimeout(function() { clearInterval(pc); _fire1('timeout'); }, 5000);
                }
            }, 1000);
            return 'already on watch page, scheduled hide';
        }

        // If a previous call already clicked and we're navigating, don't click again
        if (window._ekhonClickedLive) {
            return 'already clicked live link, waiting for navigation';
        }

        // Set up URL watcher for SPA navigation (pushState doesn't trigger onPageFinished)
        if (!window._ekhonUrlWatcher) {
            window._ekhonUrlWatcher = true;
            var checkCount = 0;
            var watcher = setInterval(function() {
                checkCount++;
                if (window.location.href.includes('/watch')) {
                    console.warn('EKHON_CLICK: SPA navigated to watch page');
                    // Apply hide-chrome CSS after YouTube renders the player
                    setTimeout(function() {
                        if (!document.getElementById('mirelix-hide')) {
                            var s = document.createElement('style');
                            s.id = 'mirelix-hide';
                            s.textContent = [
                                'html, body { overflow:hidden!important; margin:0!important; padding:0!important; background:#000!important; }',
                                'ytm-app, ytm-watch, ytm-page-manager, .page-container { padding-top:0!important; margin-top:0!important; }',
                                'header, ytm-mobile-topbar-renderer, .mobile-topbar-header,',
                                '.topbar-header, #header, .sticky-header, ytm-app-header-renderer,',
                                'ytm-pivot-bar-renderer, .pivot-bar,',
                                '.watch-below-the-player,',
                                '.slim-video-information-renderer, ytm-slim-video-information-renderer,',
                                'ytm-slim-video-action-bar-renderer, .slim-video-action-bar,',
                                'ytm-comment-section-header-renderer, ytm-engagement-panel-section-list-renderer,',
                                '#related, #comments, #description,',
                                'ytm-compact-video-renderer, .related-chips-slot-wrapper,',
                                'lazy-list,',
                                '.ytp-ad-module, .ytp-ad-overlay-container, .ad-showing,',
                                'ytm-promoted-sparkles-web-renderer, ytm-statement-banner-renderer,',
                                'ytm-watch-metadata-app-promo-renderer, .companion-ad-container,',
                                'ytm-autonav-toggle-button-renderer, .autonav-bar,',
                                'tp-yt-paper-dialog, yt-dialog-renderer, ytm-consent-bump-v2-renderer,',
                                '.consent-bump-v2-lightbox, #consent-bump, .yt-dialog-renderer,',
                                'ytm-dialog-renderer, .dialog-container, [class*="consent-bump"],',
                                'ytm-upsell-dialog-renderer, ytm-popup-container,',
                                '.ytm-autonav-bar, .promo-tooltip, .ytp-sb-subscribe,',
                                '.yt-spec-toast-container, ytmusic-dialog, .yt-toast-renderer',
                                '{ display:none!important; }',
                                'tp-yt-iron-overlay-backdrop, .tp-yt-iron-overlay-backdrop,',
                                '.iron-overlay-backdrop, [class*="backdrop"] { display:none!important; opacity:0!important; }',
                                '#player { min-height:56.25vw!important; margin:-190px 0 0 0!important; padding:0!important; }',
                                '.player-api, .html5-video-player { margin:0!important; padding:0!important; }'
                            ].join('\n');
                            document.head.appendChild(s);
                        }
                        // Try to unmute and play
                        var v = document.querySelector('video');
                        if (v) { v.muted = false; if (v.paused) { v.play().catch(function(){}); } }
                        window.scrollTo(0, 0);
                        // Signal video playing for overlay removal
                        if (!window._ekhonPlayingWatcher) {
                            window._ekhonPlayingWatcher = true;
                            var _fire2 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                            var v0 = document.querySelector('video');
                            if (v0) {
                                v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire2('playing event'); });
                                v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire2('timeupdate event'); });
                            }
                            var pc2 = setInterval(function() {
                                var vid = document.querySelector('video');
                                if (vid && !vid.paused && vid.readyState >= 2) {
                                    clearInterval(pc2); _fire2('poll readyState='+vid.readyState);
                                }
                                if (vid && !vid._ekhonL3) { vid._ekhonL3=true;
                                    vid.addEventListener('playing', function() { clearInterval(pc2); _fire2('late playing'); });
                                }
                            }, 150);
                            setTimeout(function() { clearInterval(pc2); _fire2('timeout'); }, 5000);
                        }
                    }, 1500);
                    clearInterval(watcher);
                }
                if (checkCount > 120) { clearInterval(watcher); } // Stop after 60s
            }, 500);
        }

        // Click the live stream link
        // Strategy 1: Find "Live now" badge and traverse up to clickable link
        var liveIndicators = document.querySelectorAll(
            '[aria-label*="LIVE"], [aria-label*="Live"], .badge-style-type-live-now, ' +
            'ytm-badge-and-byline-renderer, [overlay-style="LIVE"]'
        );
        for (var i = 0; i < liveIndicators.length; i++) {
            var parent = liveIndicators[i];
            for (var j = 0; j < 10; j++) {
                parent = parent.parentElement;
                if (!parent) break;
                if (parent.tagName === 'A' && parent.href && parent.href.includes('/watch')) {
                    window._ekhonClickedLive = true;
                    parent.click();
                    console.warn('EKHON_CLICK: clicked live link');
                    return 'clicked live link: ' + parent.href;
                }
                if (parent.tagName === 'YTM-COMPACT-VIDEO-RENDERER' ||
                    parent.tagName === 'YTM-VIDEO-WITH-CONTEXT-RENDERER' ||
                    parent.tagName === 'YTM-RICH-ITEM-RENDERER') {
                    var link = parent.querySelector('a[href*="/watch"]');
                    if (link) { window._ekhonClickedLive = true; link.click(); console.warn('EKHON_CLICK: clicked renderer link'); return 'clicked renderer link'; }
                }
            }
        }

        // Strategy 2: Find any video thumbnail link
        var thumbnailLinks = document.querySelectorAll(
            'a[href*="/watch?v="], a.media-item-thumbnail-container, ' +
            'a.compact-media-item-image, ytm-media-item a'
        );
        if (thumbnailLinks.length > 0) {
            window._ekhonClickedLive = true;
            thumbnailLinks[0].click();
            console.warn('EKHON_CLICK: clicked thumbnail');
            return 'clicked thumbnail: ' + thumbnailLinks[0].href;
        }

        // Strategy 3: Any link with a video ID
        var allLinks = document.querySelectorAll('a[href]');
        for (var k = 0; k < allLinks.length; k++) {
            var href = allLinks[k].href || '';
            if (href.includes('/watch?v=') || href.includes('youtube.com/watch')) {
                window._ekhonClickedLive = true;
                allLinks[k].click();
                console.warn('EKHON_CLICK: clicked watch link');
                return 'clicked watch link: ' + href;
            }
        }

        console.warn('EKHON_CLICK: no live stream link found');
        return 'no live stream link found';
    } catch(e) { return 'click error: ' + e.message; }
})()
"""

// ── Hide chrome JS ──────────────────────────────────────
// Hides the page chrome around the player, pulls the player to the top of
// the viewport, unmutes the video, dismisses popup dialogs and logs
// EKHON_PLAYING once playback starts. A MutationObserver re-injects the
// style if YouTube removes it.
private const val YOUTUBE_HIDE_CHROME_JS = """
(function() {
    try {
        // Inject hide-chrome CSS if not already present
        if (!document.getElementById('mirelix-hide')) {
            var s = document.createElement('style');
            s.id = 'mirelix-hide';
            // IMPORTANT: Only hide elements we're SURE are not player ancestors.
            // On YouTube mobile, #player is inside ytm-app → ytm-watch, so we must
            // NOT hide ytm-single-column-watch-next-results-renderer (it contains #player).
            // Strategy: hide specific chrome elements, NOT broad containers.
            s.textContent = [
                'html, body { overflow:hidden!important; margin:0!important; padding:0!important; background:#000!important; }',
                // Remove top padding from player ancestor containers (48px header gap)
                'ytm-app, ytm-watch, ytm-page-manager, .page-container { padding-top:0!important; margin-top:0!important; }',
                // Top bar / header — use height:0 + overflow:hidden to collapse space
                'header, ytm-mobile-topbar-renderer, .mobile-topbar-header,',
                '.topbar-header, #header, .sticky-header, ytm-app-header-renderer,',
                // Bottom nav bar
                'ytm-pivot-bar-renderer, .pivot-bar,',
                // Below-player content (metadata, related, comments)
                '.watch-below-the-player,',
                '.slim-video-information-renderer, ytm-slim-video-information-renderer,',
                'ytm-slim-video-action-bar-renderer, .slim-video-action-bar,',
                'ytm-comment-section-header-renderer, ytm-engagement-panel-section-list-renderer,',
                '#related, #comments, #description,',
                // Related videos / recommendations
                'ytm-compact-video-renderer, .related-chips-slot-wrapper,',
                'lazy-list,',
                // Ads and promos
                '.ytp-ad-module, .ytp-ad-overlay-container, .ad-showing,',
                'ytm-promoted-sparkles-web-renderer, ytm-statement-banner-renderer,',
                'ytm-watch-metadata-app-promo-renderer, .companion-ad-container,',
                // Autoplay toggle
                'ytm-autonav-toggle-button-renderer, .autonav-bar,',
                // YouTube popup dialogs (settings changed, consent bumps, promos)
                'tp-yt-paper-dialog, yt-dialog-renderer, ytm-consent-bump-v2-renderer,',
                '.consent-bump-v2-lightbox, #consent-bump, .yt-dialog-renderer,',
                'ytm-dialog-renderer, .dialog-container, [class*="consent-bump"],',
                'ytm-upsell-dialog-renderer, ytm-popup-container,',
                '.ytm-autonav-bar, .promo-tooltip, .ytp-sb-subscribe,',
                '.yt-spec-toast-container, ytmusic-dialog, .yt-toast-renderer',
                '{ display:none!important; }',
                // Kill the backdrop/scrim that YouTube dialogs use
                'tp-yt-iron-overlay-backdrop, .tp-yt-iron-overlay-backdrop,',
                '.iron-overlay-backdrop, [class*="backdrop"] { display:none!important; opacity:0!important; }',
                // Ensure player container keeps its size when siblings are hidden.
                // YouTube mobile calculates player height dynamically — hiding siblings
                // can collapse it to 0px. Force a minimum height.
                // margin-top:-190px pulls the player up past the hidden header/nav gap
                // so the SurfaceView starts at Y≈0 on screen (measured empirically).
                '#player { min-height:56.25vw!important; margin:-190px 0 0 0!important; padding:0!important;  }',
                '.player-api, .html5-video-player { margin:0!important; padding:0!important; }'
            ].join('\n');
            document.head.appendChild(s);
            console.warn('EKHON_HIDE: injected chrome-hide CSS');
        }

        // Try to unmute and play
        var v = document.querySelector('video');
        if (v) {
            v.muted = false;
            if (v.paused) { v.play().catch(function(){}); }
        }

        // Signal to the native overlay that video is playing.
        // This is picked up by onConsoleMessage to fade out the black overlay.
        if (!window._ekhonPlayingWatcher) {
            window._ekhonPlayingWatcher = true;
            var _ekhonFire = function(reason) {
                if (window._ekhonPlayingFired) return;
                window._ekhonPlayingFired = true;
                console.warn('EKHON_PLAYING: ' + reason);
            };
            // Method 1: 'playing' event listener (fastest — fires when playback actually starts)
            var vid0 = document.querySelector('video');
            if (vid0) {
                vid0.addEventListener('playing', function onPlay() {
                    vid0.removeEventListener('playing', onPlay);
                    _ekhonFire('playing event');
                });
                // Also listen for timeupdate as backup (fires when currentTime changes)
                vid0.addEventListener('timeupdate', function onTU() {
                    vid0.removeEventListener('timeupdate', onTU);
                    _ekhonFire('timeupdate event');
                });
            }
            // Method 2: Polling (catches cases where video element is created later)
            var playCheck = setInterval(function() {
                var vid = document.querySelector('video');
                if (!vid) return;
                // Relaxed check: readyState >= 2 (HAVE_CURRENT_DATA) is enough —
                // SurfaceView renders independently, we just need to know YouTube has data
                if (!vid.paused && vid.readyState >= 2) {
                    clearInterval(playCheck);
                    _ekhonFire('poll readyState=' + vid.readyState);
                }
                // Attach event listeners if we didn't before (video created after initial check)
                if (!vid._ekhonListeners) {
                    vid._ekhonListeners = true;
                    vid.addEventListener('playing', function() { clearInterval(playCheck); _ekhonFire('late playing event'); });
                    vid.addEventListener('timeupdate', function onTU() { vid.removeEventListener('timeupdate', onTU); clearInterval(playCheck); _ekhonFire('late timeupdate'); });
                }
            }, 150);
            // Safety timeout — reveal after 5s even if detection fails
            setTimeout(function() {
                clearInterval(playCheck);
                _ekhonFire('timeout fallback');
            }, 5000);
        }

        // DO NOT attempt requestFullscreen() — it causes SurfaceView Y offset
        // to jump from 0 to 280px on AmazonWebView, undoing the CSS hide work.
        // The oversized WebView + hide CSS approach gives us ~84% screen fill,
        // which is acceptable. onShowCustomView can still fire if YouTube
        // triggers native fullscreen on its own.

        // Scroll the player to the top-left of the viewport
        window.scrollTo(0, 0);

        // Continuously enforce player position — YouTube's JS may re-layout
        // after our CSS injection, causing a Y offset jump on SurfaceView.
        // We scroll so the player element is at the top of the viewport.
        if (!window._ekhonScrollEnforcer) {
            window._ekhonScrollEnforcer = setInterval(function() {
                var player = document.getElementById('player');
                if (player) {
                    var rect = player.getBoundingClientRect();
                    // If player is not at top, scroll it into position
                    if (Math.abs(rect.top) > 5) {
                        window.scrollBy(0, rect.top);
                    }
                }
                // Force-hide any elements above the player that YouTube re-creates
                var header = document.querySelector('header, ytm-mobile-topbar-renderer, .mobile-topbar-header');
                if (header && header.style.display !== 'none') {
                    header.style.setProperty('display', 'none', 'important');
                }
                // Dismiss YouTube popup dialogs (settings changed, consent bumps, etc.)
                var dialogs = document.querySelectorAll('tp-yt-paper-dialog, yt-dialog-renderer, ytm-dialog-renderer, ytm-consent-bump-v2-renderer, ytm-popup-container');
                for (var di = 0; di < dialogs.length; di++) {
                    dialogs[di].style.setProperty('display', 'none', 'important');
                    // Also try clicking dismiss/close buttons inside the dialog
                    var dismissBtn = dialogs[di].querySelector('button, [role="button"], .dismiss-button, yt-button-renderer');
                    if (dismissBtn) { try { dismissBtn.click(); } catch(e) {} }
                }
                // Remove backdrops/scrims
                var backdrops = document.querySelectorAll('tp-yt-iron-overlay-backdrop, .iron-overlay-backdrop');
                for (var bi = 0; bi < backdrops.length; bi++) {
                    backdrops[bi].style.setProperty('display', 'none', 'important');
                }
            }, 500);
            // Stop after 30 seconds — by then YouTube should have settled
            setTimeout(function() { clearInterval(window._ekhonScrollEnforcer); }, 30000);
        }

        // MutationObserver to re-inject style if YouTube removes it
        if (!window._ekhonObserver) {
            var lastCheck = 0;
            window._ekhonObserver = new MutationObserver(function() {
                var now = Date.now();
                if (now - lastCheck < 2000) return;
                lastCheck = now;
                if (!document.getElementById('mirelix-hide')) {
                    var s2 = document.createElement('style');
                    s2.id = 'mirelix-hide';
                    s2.textContent = 'html,body{overflow:hidden!important;background:#000!important;margin:0!important;padding:0!important}' +
                        'ytm-app,ytm-watch,ytm-page-manager,.page-container{padding-top:0!important;margin-top:0!important}' +
                        'header,ytm-mobile-topbar-renderer,.mobile-topbar-header,.topbar-header,#header,.sticky-header,ytm-app-header-renderer,' +
                        'ytm-pivot-bar-renderer,.pivot-bar,' +
                        '.watch-below-the-player,.slim-video-information-renderer,ytm-slim-video-information-renderer,' +
                        'ytm-slim-video-action-bar-renderer,.slim-video-action-bar,' +
                        'ytm-comment-section-header-renderer,ytm-engagement-panel-section-list-renderer,' +
                        '#related,#comments,#description,' +
                        'ytm-compact-video-renderer,.related-chips-slot-wrapper,lazy-list,' +
                        '.ytp-ad-module,.ytp-ad-overlay-container,.ad-showing,' +
                        'ytm-promoted-sparkles-web-renderer,ytm-statement-banner-renderer,' +
                        'ytm-watch-metadata-app-promo-renderer,.companion-ad-container,' +
                        'ytm-autonav-toggle-button-renderer,.autonav-bar,' +
                        'tp-yt-paper-dialog,yt-dialog-renderer,ytm-consent-bump-v2-renderer,' +
                        '.consent-bump-v2-lightbox,#consent-bump,.yt-dialog-renderer,' +
                        'ytm-dialog-renderer,.dialog-container,[class*="consent-bump"],' +
                        'ytm-upsell-dialog-renderer,ytm-popup-container,' +
                        '.ytm-autonav-bar,.promo-tooltip,.ytp-sb-subscribe,' +
                        '.yt-spec-toast-container,ytmusic-dialog,.yt-toast-renderer' +
                        '{display:none!important}' +
                        'tp-yt-iron-overlay-backdrop,.tp-yt-iron-overlay-backdrop,' +
                        '.iron-overlay-backdrop,[class*="backdrop"]{display:none!important;opacity:0!important}' +
                        '#player{min-height:56.25vw!important;margin:-190px 0 0 0!important;padding:0!important}' +
                        '.player-api,.html5-video-player{margin:0!important;padding:0!important}';
                    document.head.appendChild(s2);
                    console.warn('EKHON_HIDE: re-injected after YouTube removed it');
                }
            });
            window._ekhonObserver.observe(document.documentElement, { childList: true, subtree: true });
        }

        window.scrollTo(0, 0);
        return 'hide chrome applied';
    } catch(e) { return 'hide error: ' + e.message; }
})()
"""

/**
 * Shows a web page in a WebView sized larger than the screen and clipped by a black FrameLayout,
 * with a black cover view on top. Consent cookies are written before the first load. Each finished
 * page gets the consent and channel-click scripts, and the cover fades out when a script logs
 * EKHON_PLAYING. When url changes, the update block resets the page-side flags, shows the cover
 * again and loads the new URL into the same WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun EmbeddedYouTubeWebView(
    url: String,
    modifier: Modifier = Modifier
) {
    // The WebView is kept across URL changes; the update callback reloads it.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Holds the URL most recently passed to loadUrl, so the update block reloads only when the url
    // parameter actually differs.
    val lastLoadedUrl = remember { mutableStateOf<String?>(null) }
    // Fullscreen video view and callback reported by YouTube's fullscreen
    val customViewContainer = remember { mutableStateOf<View?>(null) }
    // Set and cleared together with customViewContainer by the chrome client, and dropped on
    // dispose.
    val customViewCallback = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    val videoReady = remember { mutableStateOf(false) }
    // Black cover over the WebView until the video is playing
    val overlayView = remember { mutableStateOf<View?>(null) }

    // Keyed on Unit, so the WebView is torn down only when this composable leaves composition, not
    // when the URL changes.
    DisposableEffect(Unit) {
        // On dispose the WebView is stopped and destroyed, and the remembered references dropped.
        onDispose {
            // Clears the stored fullscreen callback together with the WebView reference.
            customViewCallback.value = null
            // stopLoading comes before destroy so no load is still running when the WebView is
            // released.
            webViewRef.value?.apply { stopLoading(); destroy() }
            // Clearing the reference after destroy keeps any later access from reaching a
            // destroyed WebView.
            webViewRef.value = null
        }
    }

    // The web view and the optional fullscreen view share this Box; the fullscreen view is the
    // later child, so it draws on top.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    // The factory builds a FrameLayout that holds the WebView at index 0 and the black cover at
    // index 1. The update block relies on that index to find the WebView.
    AndroidView(
        factory = { ctx ->
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Consent bypass: set the SOCS cookie that tells Google
            // consent was already accepted.
            val socsCookie = "SOCS=CAISNQgDEitib3FfaWRlbnRpdHlmcm9udGVuZHVpc2VydmVyXzIwMjMwODI5LjA3X3AxGgJlbiACGgYIgJnPpwY"
            // Set on the YouTube and Google domains
            for (domain in listOf(".youtube.com", ".google.com", ".google.co.uk")) {
                val httpsUrl = "https://${domain.removePrefix(".")}"
                // Written for every domain in the list, so each domain gets both consent cookies
                // before any page is requested.
                cookieManager.setCookie(httpsUrl, "$socsCookie; path=/; domain=$domain; secure")
                // Also set the old CONSENT cookie as fallback
                cookieManager.setCookie(httpsUrl, "CONSENT=YES+cb.20231119-04-p0.en+FX+987; path=/; domain=$domain; secure")
            }
            // Flush to disk so the cookies persist
            cookieManager.flush()

            // The WebView is 1.5× the screen (at least 1920×1080) and clipped by
            // its container, so the player covers more of the screen.
            val dm = ctx.resources.displayMetrics
            val baseW = dm.widthPixels.coerceAtLeast(1920)
            val baseH = dm.heightPixels.coerceAtLeast(1080)
            val scaleFactor = 1.5f // 50% bigger than screen
            val vpW = (baseW * scaleFactor).toInt()
            val vpH = (baseH * scaleFactor).toInt()

            val webView = WebView(ctx).apply {
                // A black background avoids a white flash before the page paints.
                setBackgroundColor(android.graphics.Color.BLACK)

                // LAYER_TYPE_NONE renders the WebView without an offscreen layer buffer.
                setLayerType(View.LAYER_TYPE_NONE, null)

                // These settings make the page usable on a TV without touch input.
                settings.apply {
                    // Required for every injected script; without JavaScript, evaluateJavascript
                    // would do nothing and the cover would never fade.
                    javaScriptEnabled = true
                    // DOM storage lets the page keep its local state between loads in this
                    // WebView.
                    domStorageEnabled = true
                    // Allow autoplay without a user gesture
                    mediaPlaybackRequiresUserGesture = false
                    // Together with useWideViewPort, the page is laid out by its own viewport
                    // settings and zoomed out to fit the view width.
                    loadWithOverviewMode = true
                    useWideViewPort = true
                    // Zoom is disabled so remote input cannot change the page scale and move the
                    // player.
                    setSupportZoom(false)
                    // MIXED_CONTENT_ALWAYS_ALLOW lets an https page load http sub-resources
                    // instead of having them blocked.
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    // With multiple windows unsupported, links that would open a new window load
                    // in this same WebView.
                    setSupportMultipleWindows(false)
                    // Fire TV Chrome user agent
                    userAgentString = "Mozilla/5.0 (Linux; Android 13; AFTKA Build/NS6294) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Mobile Safari/537.36"
                    // LOAD_DEFAULT follows normal HTTP cache rules.
                    cacheMode = WebSettings.LOAD_DEFAULT
                    // Enables the page's database storage APIs alongside DOM storage.
                    databaseEnabled = true
                }

                // Accept 3rd-party cookies for this WebView
                cookieManager.setAcceptThirdPartyCookies(this, true)

                // Inject consent auto-accept JS and the channel click JS on every page load
                webViewClient = object : WebViewClient() {
                    // Runs after each top-level page finishes. The consent script is injected
                    // first, then the channel-click script; on a watch URL the second one
                    // schedules the restyle and playback watcher after one second, otherwise it
                    // clicks a live or watch link and starts a 500 ms URL poll capped at 120
                    // checks. Navigation done by the page's own script does not finish a new page,
                    // which is why that poll exists.
                    override fun onPageFinished(view: WebView, pageUrl: String) {
                        // The base implementation is called before anything else.
                        super.onPageFinished(view, pageUrl)
                        // Re-apply SOCS + CONSENT cookies for YouTube / Google URLs
                        // Matches any URL that contains "youtube" or "google" anywhere in it, not
                        // only those hosts. The cookies are re-set and flushed after each such
                        // page finishes.
                        if (pageUrl.contains("youtube") || pageUrl.contains("google")) {
                            // The check is a plain substring test on the whole URL, and the
                            // cookies are written against that page URL with the domain fixed to
                            // .youtube.com.
                            cookieManager.setCookie(pageUrl, "$socsCookie; path=/; domain=.youtube.com; secure")
                            // The second consent cookie is re-applied with the same URL and
                            // domain.
                            cookieManager.setCookie(pageUrl, "CONSENT=YES+cb.20231119-04-p0.en+FX+987; path=/; domain=.youtube.com; secure")
                            // flush writes the cookie store to persistent storage right away
                            // rather than waiting for the manager to do it later.
                            cookieManager.flush()
                        }
                        // Auto-accept Google's cookie consent dialog
                        view.evaluateJavascript(YOUTUBE_CONSENT_JS, null)
                        // Open the live stream, or hide chrome if already on a watch page
                        view.evaluateJavascript(YOUTUBE_CHANNEL_CLICK_JS, null)
                    }
                }

                // The chrome client handles two things: a fullscreen video view the page may
                // request, and the console signal that playback started.
                webChromeClient = object : WebChromeClient() {
                    // Show YouTube's fullscreen video view when it enters fullscreen
                    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                        // Setting this Compose state triggers recomposition, which adds the
                        // fullscreen AndroidView over the embedded page.
                        customViewContainer.value = view
                        // The callback is kept alongside the view so both are cleared together.
                        customViewCallback.value = callback
                    }
                    // Clearing the state removes the fullscreen AndroidView on the next
                    // recomposition.
                    override fun onHideCustomView() {
                        customViewContainer.value = null
                        customViewCallback.value = null
                    }
                    // The injected scripts log EKHON_PLAYING once the video is playing
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                        // Each injected watcher guards its log with a page-level fired flag, so at
                        // most one EKHON_PLAYING line is logged per watcher setup. The prefix
                        // match also catches lines that carry a reason after the colon.
                        if (consoleMessage?.message()?.startsWith("EKHON_PLAYING") == true) {
                            // The cover fades to transparent and is set to GONE only when the fade
                            // ends; until then it still sits over the WebView.
                            overlayView.value?.animate()?.alpha(0f)?.withEndAction {
                                // Reads overlayView again at the end of the fade, so it acts on
                                // whatever cover is stored at that moment.
                                overlayView.value?.visibility = View.GONE
                            }
                        }
                        // Returning the base result keeps the default console handling for every
                        // message, including the matched ones.
                        return super.onConsoleMessage(consoleMessage)
                    }
                }

                // Load the YouTube URL — cookies must be set BEFORE this call
                val initialUrl = url
                // The cookies set earlier in this factory are already in place before this first
                // request.
                loadUrl(initialUrl)
                // Recording the URL here stops the first update pass from loading the same URL a
                // second time.
                lastLoadedUrl.value = initialUrl
                // Stored so onDispose can stop and destroy this exact instance.
                webViewRef.value = this
            }

            FrameLayout(ctx).apply {
                // The container's black background shows wherever the oversized WebView has not
                // painted.
                setBackgroundColor(android.graphics.Color.BLACK)
                // clipChildren and clipToPadding cut the WebView off at the container bounds, so
                // its extra width and height never draw outside the screen area.
                clipChildren = true
                clipToPadding = true
                // Added first so it stays at child index 0, which the update block reads. Its
                // layout params use the computed vpW by vpH size rather than matching the parent.
                addView(webView, FrameLayout.LayoutParams(vpW, vpH))
                // The cover is a plain black view, added after the WebView so it draws on top and
                // hides loading, consent pages and navigation until playback is reported.
                val cover = View(ctx).apply {
                    setBackgroundColor(android.graphics.Color.BLACK)
                }
                // MATCH_PARENT makes the cover exactly the container size, not the oversized
                // WebView size.
                addView(cover, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
                // Kept in state so the chrome client can fade it and the update block can show it
                // again.
                overlayView.value = cover
            }
        },
        modifier = Modifier.fillMaxSize(),
        // Load the URL whenever it changes (channel switch)
        update = { container ->
            val wv = container.getChildAt(0) as? WebView ?: return@AndroidView
            if (lastLoadedUrl.value != url) {
                // Logged at warn level with the old and new URL.
                Log.w("EmbeddedYT", "URL changed: ${lastLoadedUrl.value} → $url, reloading")
                // Show the black cover again until the new video plays
                overlayView.value?.apply {
                    // Alpha is reset as well as visibility, since the earlier fade left it at 0.
                    alpha = 1f
                    // Visible again until the new page's watcher logs EKHON_PLAYING.
                    visibility = View.VISIBLE
                }
                // Reset the state left by the injected scripts
                wv.evaluateJavascript("""
                    window._ekhonPlayingWatcher = false;
                    window._ekhonPlayingFired = false;
                    window._ekhonUrlWatcher = false;
                    window._ekhonClickedLive = false;
                    if (window._ekhonScrollEnforcer) { clearInterval(window._ekhonScrollEnforcer); window._ekhonScrollEnforcer = null; }
                    if (window._ekhonObserver) { window._ekhonObserver.disconnect(); window._ekhonObserver = null; }
                    var oldStyle = document.getElementById('mirelix-hide');
                    if (oldStyle) oldStyle.remove();
                """.trimIndent(), null)
                // Any load still in progress is stopped before the new one starts.
                wv.stopLoading()
                // The same WebView instance is reused; onPageFinished injects the scripts again
                // once the new page finishes.
                wv.loadUrl(url)
                // Updated right after loadUrl so the next update pass sees no change and does not
                // reload again.
                lastLoadedUrl.value = url
            }
        }
    )

    // Fullscreen video view — shown when YouTube's fullscreen is active
    val fullscreenView = customViewContainer.value
    // Present only between onShowCustomView and onHideCustomView; reading the state here makes
    // this block follow those callbacks.
    if (fullscreenView != null) {
        // The factory runs once per appearance, so the view captured when fullscreen begins is the
        // one shown until it is removed.
        AndroidView(
            factory = { ctx ->
                FrameLayout(ctx).apply {
                    // A black backing fills any area the fullscreen view leaves uncovered.
                    setBackgroundColor(android.graphics.Color.BLACK)
                    // The view from the chrome client is stretched to fill the container.
                    addView(fullscreenView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ))
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }

    } // end Box
}
