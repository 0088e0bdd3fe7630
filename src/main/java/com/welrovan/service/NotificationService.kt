/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications on a single channel.
 * onMessageReceived handles the data payload and the notification payload independently and builds
 * a notification from each one present. It calls createChannel before posting, because on Android
 * 8 and later a notification on an unregistered channel is not shown.
 */
package com.welrovan.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.rockstargames.sampnew.R

class NotificationService : FirebaseMessagingService() {

    companion object {
        /**
         * The builders and createChannel share this id; they must match for notifications to land
         * on the registered channel.
         */
        const val CHANNEL_ID = "1002"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // For data
        if (!remoteMessage.data["title"].isNullOrEmpty() &&
            !remoteMessage.data["body"].isNullOrEmpty()) {

            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_108)
                .setContentTitle(remoteMessage.data["title"])
                .setColor(Color.parseColor("#0EA9D9"))
                .setContentText(remoteMessage.data["body"])
                .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.data["body"]))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            createChannel()

            val mNotifyMgr = NotificationManagerCompat.from(this)
            mNotifyMgr.notify(12345, mBuilder.build())
        }

        // For notification
        remoteMessage.notification?.let { notification ->
            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_108)
                .setContentTitle(notification.title)
                .setColor(Color.parseColor("#0EA9D9"))
                .setContentText(notification.body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            createChannel()

            val mNotifyMgr = NotificationManagerCompat.from(this)
            mNotifyMgr.notify(12345, mBuilder.build())
        }
    }

    fun createChannel() {
        // Channels exist only from API 26. Calling createNotificationChannel again with the same
        // id keeps a single channel, so running this for every message adds no duplicates.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                CHANNEL_ID,
                "OnlineRP",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            mChannel.description = "online-rp-launcher"

            val mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotifyMgr.createNotificationChannel(mChannel)
        }
    }
}
