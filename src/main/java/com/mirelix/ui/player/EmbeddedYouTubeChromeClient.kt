package com.mirelix.ui.player

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import androidx.compose.runtime.MutableState

/**
 * WebChromeClient for the embedded YouTube WebView.
 *
 * Handles:
 * - JS console messages prefixed with EKHON_
 * - Native fullscreen video (onShowCustomView / onHideCustomView)
 */
class EmbeddedYouTubeChromeClient(
    private val overlayViewRef: MutableState<View?>,
    private val fullscreenViewRef: MutableState<View?>,
    private val fullscreenCallbackRef: MutableState<WebChromeClient.CustomViewCallback?>
) : WebChromeClient() {
    /**
     * Only EKHON_ messages are logged, but every message still goes to the default handler, and
     * its result is returned.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val msg = consoleMessage?.message()
        if (msg != null && msg.startsWith("EKHON_")) {
            Log.w("EmbeddedYT", "JS: $msg")

            // When PLAYING, fade out and hide the overlay to reveal video.
            if (msg.startsWith("EKHON_PLAYING")) {
                // Fades over 150 ms, then sets the overlay GONE so it takes no space or input.
                // With no stored overlay, nothing happens.
                overlayViewRef.value?.let { overlay ->
                    overlay.animate().alpha(0f).setDuration(150).withEndAction {
                        overlay.visibility = View.GONE
                    }.start()
                }
            }
        }
        return super.onConsoleMessage(consoleMessage)
    }

    // ── Native fullscreen ──
    // Store the fullscreen view and its callback in state.
    override fun onShowCustomView(
        view: View?,
        callback: WebChromeClient.CustomViewCallback?
    ) {
        Log.w("EmbeddedYT", "onShowCustomView — native fullscreen!")
        // A null view is ignored, so the stored view and callback stay unchanged.
        if (view == null) return

        fullscreenViewRef.value = view
        fullscreenCallbackRef.value = callback
    }

    override fun onHideCustomView() {
        Log.w("EmbeddedYT", "onHideCustomView — exiting native fullscreen")
        // Notify the callback before clearing both refs, or it is lost.
        fullscreenCallbackRef.value?.onCustomViewHidden()
        fullscreenViewRef.value = null
        fullscreenCallbackRef.value = null
    }
}
