/*
 * Builds and posts one notification per reminder on the reminders channel created by FCMService.
 */
package com.mirelix.notifications

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.mirelix.R
import com.mirelix.data.api.models.ReminderResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Posts a programme reminder; tapping it opens MainActivity on the reminder's channel. */
class ReminderNotificationHandler @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun show(reminder: ReminderResponse) {
        // The hash of the reminder id is both the notification id and the PendingIntent request
        // code, so posting the same reminder again replaces its notification and, through
        // FLAG_UPDATE_CURRENT, its extras.
        val id = reminder.id.hashCode()
        // With no launch intent, open is null and the notification has no tap action. The channel
        // extra is added only when channelNumber is non-null.
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { intent ->
            reminder.channelNumber?.let { intent.putExtra("navigate_to_channel", it) }
            PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // The title prefers the English programme title. The text joins the channel name and start
        // time with " · " and skips any null, so a reminder without a startTime shows the name
        // alone.
        val notification = NotificationCompat.Builder(context, FCMService.REMINDER_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(reminder.programmeTitle ?: reminder.programmeTitleBn)
            .setContentText(listOfNotNull(reminder.channelName ?: reminder.channelNameBn, reminder.startTime).joinToString(" · "))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
