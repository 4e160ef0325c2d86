package com.mirelix.player

import android.util.Log
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.player.strategy.PlaybackAction
import com.mirelix.player.strategy.PlaybackStrategy
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Chain of Responsibility for playback strategy selection.
 *
 * Strategies are injected in priority order.
 * The router calls canPlay() then getPlaybackAction() on each strategy
 * in sequence, returning the first successful result.
 */
@Singleton
class PlaybackRouter @Inject constructor(
    private val strategies: List<@JvmSuppressWildcards PlaybackStrategy>
) {
    companion object {
        private const val TAG = "PlaybackRouter"
    }

    init {
        // An empty chain would make every route() return Unavailable, so construction fails
        // instead.
        require(strategies.isNotEmpty()) {
            "PlaybackRouter requires at least one PlaybackStrategy but received none"
        }
        Log.w(TAG, "Initialized with ${strategies.size} strategies: ${strategies.joinToString { it.name }}")
    }

    data class RoutingResult(
        val action: PlaybackAction,
        val strategyName: String
    )

    /**
     * Try each strategy in priority order until one succeeds.
     * Always returns a result; worst case is PlaybackAction.Unavailable.
     */
    suspend fun route(channel: ChannelEntity): RoutingResult {
        Log.w(TAG, "Routing CH ${channel.channelNumber} (${channel.name}) through ${strategies.size} strategies")

        for (strategy in strategies) {
            if (strategy.canPlay(channel)) {
                Log.w(TAG, "  Strategy '${strategy.name}' canPlay=true, getting action...")
                val action = strategy.getPlaybackAction(channel)
                // Null and Unavailable both count as "this strategy declined". canPlay=true is not
                // a commitment, and the chain moves on to the next strategy.
                if (action != null && action !is PlaybackAction.Unavailable) {
                    Log.w(TAG, "  Strategy '${strategy.name}' \u2192 ${action::class.simpleName}")
                    return RoutingResult(action, strategy.name)
                }
                Log.w(TAG, "  Strategy '${strategy.name}' returned null/Unavailable, trying next...")
            } else {
                Log.w(TAG, "  Strategy '${strategy.name}' canPlay=false, skipping")
            }
        }

        Log.w(TAG, "All ${strategies.size} strategies exhausted for CH ${channel.channelNumber}")
        /**
         * "none" marks that no strategy produced an action. Callers can pass it back to
         * nextFallback, which then finds no match and re-runs the full chain.
         */
        return RoutingResult(
            action = PlaybackAction.Unavailable,
            strategyName = "none"
        )
    }

    /**
     * Get the next fallback strategy after a failed strategy.
     */
    suspend fun nextFallback(channel: ChannelEntity, failedStrategyName: String): RoutingResult {
        Log.w(TAG, "Finding fallback after '$failedStrategyName' for CH ${channel.channelNumber}")
        // Stays false until the failed strategy is reached. Strategies up to and including the
        // first one with that name are skipped, and only later ones are tried.
        var skipFailed = false
        for (strategy in strategies) {
            if (!skipFailed) {
                if (strategy.name == failedStrategyName) {
                    skipFailed = true
                }
                continue
            }

            if (!strategy.canPlay(channel)) continue
            val action = strategy.getPlaybackAction(channel)
            if (action != null && action !is PlaybackAction.Unavailable) {
                Log.w(TAG, "  Fallback strategy '${strategy.name}' \u2192 ${action::class.simpleName}")
                return RoutingResult(action, strategy.name)
            }
        }

        // If the failed strategy wasn't found in our list, restart the full chain
        if (!skipFailed) {
            Log.w(TAG, "  Failed strategy '$failedStrategyName' not found in chain, doing full route")
            // A name not in the chain gives no position to resume from, so every strategy is tried
            // again from the top.
            return route(channel)
        }

        // Reached only when the failed strategy was found. Strategies before it are never retried,
        // so there is no wrap-around.
        Log.w(TAG, "  No fallback available after '$failedStrategyName'")
        return RoutingResult(
            action = PlaybackAction.Unavailable,
            strategyName = "none"
        )
    }
}
