/*
 * Runs the given callback once for every Unit value the collected flow emits.
 */
package com.mirelix.ui.player

import kotlinx.coroutines.flow.FlowCollector

class DemoExpiredCollector(
    private var onDemoExpired: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) { onDemoExpired() }
}
