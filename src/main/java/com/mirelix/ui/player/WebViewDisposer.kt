/*
 * Tears down an embedded WebView on Compose disposal: it ends native fullscreen, then stops
 * loading and destroys the view.
 */
package com.mirelix.ui.player

import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WebViewDisposer(
    private val fullscreenCallbackRef: MutableState<WebChromeClient.CustomViewCallback?>,
    private val webViewRef: MutableState<WebView?>
) : DisposableEffectResult {
    override fun dispose() {
        // Exit native fullscreen if active
        fullscreenCallbackRef.value?.onCustomViewHidden()
        // Stop loading and release the WebView
        webViewRef.value?.stopLoading()
        // Null refs are skipped, so disposing before the WebView exists does nothing.
        webViewRef.value?.destroy()
    }
}
