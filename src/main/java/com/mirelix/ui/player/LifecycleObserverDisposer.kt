/*
 * Removes a lifecycle event observer from its owner's lifecycle when the Compose effect that
 * returned this result is disposed.
 */
package com.mirelix.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * DisposableEffectResult for lifecycle observer cleanup.
 */
class LifecycleObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
