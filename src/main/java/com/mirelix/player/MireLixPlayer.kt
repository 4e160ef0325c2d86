/*
 * Owns a single lazily built ExoPlayer together with its DefaultTrackSelector and MediaSession,
 * shared through this singleton. getOrCreatePlayer builds all three on first use under a lock, and
 * playUrl replaces the current item and starts playback. setQuality and setAudioOnly rewrite the
 * selector's parameters and do nothing until a player exists. release tears everything down, so
 * the next getOrCreatePlayer builds a fresh player with default track parameters, and earlier
 * quality or audio-only choices are lost.
 */
package com.mirelix.player

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.session.MediaSession
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * MireLixPlayer — ExoPlayer (Media3) wrapper with:
 *  - Memory-dependent buffering
 *  - Manual or automatic quality selection
 *  - Audio-only mode
 *  - MediaSession for the player
 */
@Singleton
class MireLixPlayer @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "MireLixPlayer"
        private const val SEEK_BACK_MS = 10_000L
        private const val SEEK_FORWARD_MS = 30_000L
    }

    /**
     * These fields are volatile so the unlocked fast-path read in getOrCreatePlayer sees a fully
     * published reference.
     */
    @Volatile private var player: ExoPlayer? = null
    @Volatile private var mediaSession: MediaSession? = null
    @Volatile private var trackSelector: DefaultTrackSelector? = null
    private val playerLock = Any()

    /**
     * currentPlayer reads the player without creating it and returns null before the first
     * creation or after release.
     */
    val currentPlayer: ExoPlayer? get() = player

    /**
     * This is double-checked locking: the second check inside the lock stops two threads from each
     * building a player.
     */
    fun getOrCreatePlayer(): ExoPlayer {
        player?.let { return it }
        synchronized(playerLock) {
            player?.let { return it }
            return createPlayer()
        }
    }

    private fun createPlayer(): ExoPlayer {
        // Bandwidth is assumed to be 5 Mbps until real measurements arrive, so the first variant
        // chosen is sized for that rate.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context)
            .setSlidingWindowMaxWeight(10_000)
            .setInitialBitrateEstimate(5_000_000L) // 5 Mbps default
            .build()

        // Selection is capped at 4K and also at the physical display size (orientation may flip),
        // with H.264 preferred when several codecs are offered.
        val ts = DefaultTrackSelector(context).also {
            it.setParameters(
                it.buildUponParameters()
                    .setMaxVideoSize(3840, 2160)
                    .setViewportSizeToPhysicalDisplaySize(context, true)
                    .setPreferredVideoMimeType(MimeTypes.VIDEO_H264)
                    .setForceHighestSupportedBitrate(false)
                    .build()
            )
        }
        // The selector is stored before the player is built so that quality and audio-only calls
        // act on this instance.
        trackSelector = ts

        // Devices with a heap limit below 256 MB get smaller buffers and back-buffer.
        val maxMem = Runtime.getRuntime().maxMemory() / (1024 * 1024)
        // Integer division truncates the heap size. For example, 192 MB counts as low memory and
        // gets 15 s min, 40 s max and 15 s back buffer, while 512 MB gets 20 s, 50 s and 20 s.
        val isLowMem = maxMem < 256
        val minBuffer      = if (isLowMem) 15_000  else 20_000
        val maxBuffer      = if (isLowMem) 40_000  else 50_000
        // Playback starts once 1.5 s is buffered and resumes after a stall at 3 s. Both values
        // stay below minBuffer, as DefaultLoadControl requires.
        val playbackBuffer = 1_500
        val rebufferBuffer = 3_000
        val backBuffer     = if (isLowMem) 15_000 else 20_000
        Log.d(TAG, "Device maxMem=${maxMem}MB, buffers: min=${minBuffer}ms max=${maxBuffer}ms")

        // Time thresholds take priority over the byte target, and the back buffer is kept from
        // keyframes so short backward seeks avoid reloading.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(minBuffer, maxBuffer, playbackBuffer, rebufferBuffer)
            .setPrioritizeTimeOverSizeThresholds(true)
            .setBackBuffer(backBuffer, true)
            .build()

        val player = ExoPlayer.Builder(context)
            .setTrackSelector(ts)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .setSeekBackIncrementMs(SEEK_BACK_MS)
            .setSeekForwardIncrementMs(SEEK_FORWARD_MS)
            .build()
            .also { exo ->
                exo.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build(),
                    true // handleAudioFocus
                )
                // Playback pauses when audio becomes noisy, such as when headphones are unplugged.
                // playWhenReady makes prepare start playback immediately.
                exo.setHandleAudioBecomingNoisy(true)
                exo.playWhenReady = true
            }

        // The session wraps this new player. After release has nulled the old session, a fresh one
        // is created here.
        ensureMediaSession(player)
        this.player = player
        return player
    }

    fun playUrl(url: String, isLive: Boolean = true) {
        if (url.isBlank()) {
            Log.e(TAG, "playUrl called with empty URL — skipping")
            return
        }
        Log.d(TAG, "playUrl: ${url.take(80)}... (isLive=$isLive)")
        val exo = getOrCreatePlayer()
        // Stopping first ends the previous item before the new one replaces it and is prepared.
        exo.stop()
        // For live streams the player aims to stay 8 s behind the live edge, nudging speed between
        // 0.97x and 1.03x to drift back toward that target within the 4 to 15 s window.
        val mediaItem = if (isLive) {
            MediaItem.Builder()
                .setUri(url)
                .setLiveConfiguration(
                    MediaItem.LiveConfiguration.Builder()
                        .setTargetOffsetMs(8_000)       // 8s target distance behind the live edge
                        .setMinOffsetMs(4_000)          // 4s floor
                        .setMaxOffsetMs(15_000)         // 15s ceiling
                        .setMinPlaybackSpeed(0.97f)
                        .setMaxPlaybackSpeed(1.03f)
                        .build()
                )
                .build()
        } else {
            MediaItem.fromUri(url)
        }
        exo.setMediaItem(mediaItem)
        exo.playWhenReady = true
        exo.prepare()
    }

    private fun ensureMediaSession(exo: ExoPlayer) {
        if (mediaSession != null) return
        // The launch intent is null when the app has no launcher activity, in which case the
        // session gets no activity. FLAG_IMMUTABLE satisfies the mutability flag that newer
        // Android versions require.
        val pendingIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?.let { intent ->
                PendingIntent.getActivity(
                    context, 0,
                    Intent(intent).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

        val builder = MediaSession.Builder(context, exo)
        if (pendingIntent != null) builder.setSessionActivity(pendingIntent)
        mediaSession = builder.build()
    }

    // ── Quality selection ────────────────────────────────────────────────────

    enum class Quality(val label: String, val labelBn: String) {
        AUTO("Auto", "স্বয়ংক্রিয়"),
        P2160("4K", "৪কে"),
        P1080("1080p", "১০৮০পি"),
        P720("720p", "৭২০পি"),
        P480("480p", "৪৮০পি"),
        P360("360p", "৩৬০পি")
    }

    /**
     * This is a no-op until a player, and therefore a selector, exists.
     */
    fun setQuality(quality: Quality) {
        val ts = trackSelector ?: return
        when (quality) {
            Quality.AUTO -> {
                // AUTO restores the 4K cap, lifts any tier's minimum and drops video overrides.
                ts.setParameters(
                    ts.buildUponParameters()
                        .setMaxVideoSize(3840, 2160)
                        .setMinVideoSize(0, 0)
                        .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                        .build()
                )
            }
            Quality.P2160 -> setMaxVideoSize(ts, 3840, 2160)
            Quality.P1080 -> setMaxVideoSize(ts, 1920, 1080)
            Quality.P720  -> setMaxVideoSize(ts, 1280, 720)
            Quality.P480  -> setMaxVideoSize(ts, 854, 480)
            Quality.P360  -> setMaxVideoSize(ts, 640, 360)
        }
    }

    /**
     * Each tier pins a narrow band: P720 allows widths 1080 to 1280 and heights 520 to 720. Video
     * overrides are not cleared here; only AUTO clears them.
     */
    private fun setMaxVideoSize(ts: DefaultTrackSelector, maxW: Int, maxH: Int) {
        ts.setParameters(
            ts.buildUponParameters()
                .setMaxVideoSize(maxW, maxH)
                .setMinVideoSize(maxW - 200, maxH - 200)
                .build()
        )
    }

    // ── Audio-only mode ──────────────────────────────────────────────────────

    fun setAudioOnly(enabled: Boolean) {
        val ts = trackSelector ?: return
        ts.setParameters(
            ts.buildUponParameters()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, enabled)
                .build()
        )
    }

    /**
     * The result reflects the selector's parameters only, not whether anything is currently
     * playing.
     */
    fun isAudioOnly(): Boolean {
        val ts = trackSelector ?: return false
        return ts.parameters.disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO)
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    fun stop() { player?.stop() }

    fun pause() { player?.pause() }

    /**
     * Teardown runs under the same lock as creation. The session is released before the player it
     * wraps, and nulling trackSelector turns quality and audio-only calls into no-ops.
     */
    fun release() {
        synchronized(playerLock) {
            mediaSession?.release()
            mediaSession = null
            player?.release()
            player = null
            trackSelector = null
        }
    }
}
