/*
 * Bridges WebView chrome events into Compose state. Console messages prefixed BABATV_ are logged,
 * and a BABATV_PLAYING message fades the overlay view held in the first state out over 150 ms,
 * then sets it to GONE. Fullscreen requests publish the page's custom view and its callback into
 * the other two states. Hiding notifies that callback before clearing both, so observers of the
 * states drive the fullscreen UI.
 */
package com.mirelix.ui.vod

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import androidx.compose.runtime.MutableState

class VodWebChromeClient(
    private val overlayViewDelegate: MutableState<View?>,
    private val fullscreenViewDelegate: MutableState<View?>,
    private val fullscreenCallbackDelegate: MutableState<WebChromeClient.CustomViewCallback?>
) : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.message()?.let { msg ->
            if (msg.startsWith("BABATV_")) {
                Log.w("VodYT", "JS: $msg")
                // The page reports playback start; fade out the native loading overlay
                if (msg.startsWith("BABATV_PLAYING")) {
                    overlayViewDelegate.value?.let { view ->
                        view.animate().alpha(0f).setDuration(150).withEndAction {
                            view.visibility = View.GONE
                        }.start()
                    }
                }
            }
        }
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        Log.w("VodYT", "onShowCustomView — native fullscreen!")
        // A null view leaves both states untouched, so any earlier fullscreen view stays
        // published.
        if (view == null) return
        fullscreenViewDelegate.value = view
        fullscreenCallbackDelegate.value = callback
    }

    override fun onHideCustomView() {
        Log.w("VodYT", "onHideCustomView — exiting native fullscreen")
        fullscreenCallbackDelegate.value?.onCustomViewHidden()
        fullscreenViewDelegate.value = null
        fullscreenCallbackDelegate.value = null
    }
}
