package com.mirelix

import android.app.Application
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.mirelix.crash.CrashRecoveryManager
import com.mirelix.data.repository.RemoteCommandRepository
import com.mirelix.notifications.FCMService
import com.mirelix.player.MireLixPlayer
import com.mirelix.player.LivePlaybackRecovery
import com.mirelix.player.PlayerErrorLogger
import com.mirelix.sleeptimer.SleepTimerManager
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

/**
 * The token lands in the same "babatv_prefs" file MainActivity reads. On failure it is only
 * logged, and any previously cached token stays as it was.
 */
@HiltAndroidApp(Application::class)
class MireLixApp : Hilt_MireLixApp(), DefaultLifecycleObserver {

    @Inject lateinit var crashRecoveryManager: CrashRecoveryManager
    @Inject lateinit var remoteCommandRepository: RemoteCommandRepository
    @Inject lateinit var mireLixPlayer: MireLixPlayer
    @Inject lateinit var livePlaybackRecovery: LivePlaybackRecovery
    @Inject lateinit var sleepTimerManager: SleepTimerManager
    @Inject lateinit var playerErrorLogger: PlayerErrorLogger

    override fun onCreate() {
        // super.onCreate() performs the Hilt field injection, so none of the lateinit fields above
        // may be read before it returns.
        super<Hilt_MireLixApp>.onCreate()

        // Initialize crash recovery FIRST — before anything else can crash
        crashRecoveryManager.initialize()

        // Observe process lifecycle to clean up singletons on destroy
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Start polling for remote control commands if device is already paired
        if (remoteCommandRepository.isPaired) {
            // Polling starts at launch only for an already paired device; an unpaired device does
            // not poll from here.
            remoteCommandRepository.startPolling()
        }

        // Create FCM notification channels
        FCMService.createNotificationChannels(this)

        // Hosts that install no content providers skip FirebaseInitProvider; after it this is a no-op
        FirebaseApp.initializeApp(this)

        // Fetch the FCM token
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                Log.d("MireLixApp", "FCM token obtained")
                // Cache the token locally
                getSharedPreferences("babatv_prefs", MODE_PRIVATE)
                    .edit().putString("fcm_token", token).apply()
            }
            .addOnFailureListener { e ->
                Log.w("MireLixApp", "Failed to get FCM token", e)
            }
    }

    /**
     * Runs from the process lifecycle observer registered in onCreate. The player is released
     * last, after the recovery, sleep timer, logger and command components.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Log.d("MireLixApp", "App lifecycle onDestroy — cleaning up singletons")
        // Release singleton resources
        livePlaybackRecovery.destroy()
        sleepTimerManager.destroy()
        playerErrorLogger.destroy()
        remoteCommandRepository.destroy()
        mireLixPlayer.release()
    }
}
