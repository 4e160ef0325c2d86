/*
 * Handles incoming pushes and token refreshes. A reminder push's string data map is read as a
 * ReminderResponse and passed to the injected handler, which posts the notification, while every
 * other message type is dropped. New tokens are stored under fcm_token in the same preferences
 * file that AppModule provides. createNotificationChannels must run before reminders are posted,
 * so that their channel exists.
 */
package com.mirelix.notifications

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.mirelix.R
import com.mirelix.data.api.models.ReminderResponse
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** Receives pushes: a data message with type "reminder" carries a ReminderResponse's fields. */
@AndroidEntryPoint(FirebaseMessagingService::class)
class FCMService : Hilt_FCMService() {

    @Inject lateinit var notificationHandler: ReminderNotificationHandler

    override fun onMessageReceived(message: RemoteMessage) {
        // A message with no type key, or any other type, is ignored.
        if (message.data["type"] != "reminder") return
        val gson = Gson()
        // The map goes through a JSON tree so that Gson can fill ReminderResponse by matching the
        // map's keys to its field names.
        notificationHandler.show(gson.fromJson(gson.toJsonTree(message.data), ReminderResponse::class.java))
    }

    override fun onNewToken(token: String) {
        getSharedPreferences("babatv_prefs", MODE_PRIVATE).edit().putString("fcm_token", token).apply()
    }

    companion object {
        const val REMINDER_CHANNEL_ID = "reminders"

        fun createNotificationChannels(context: Context) {
            NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder(REMINDER_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                    .setName(context.getString(R.string.reminders))
                    .build()
            )
        }
    }
}
