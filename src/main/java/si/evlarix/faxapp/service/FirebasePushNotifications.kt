package si.evlarix.faxapp.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.topapp.faxapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.api.ApiClient
import app.api.ApiService
import app.flow.AppPrefs
import retrofit2.create
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.main.MainActivity

class FirebasePushNotifications : FirebaseMessagingService() {

    /**
     * FCM calls this for notification messages only while the app is in the foreground. In the
     * background the system shows them itself.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message data payload is not empty.
        if (remoteMessage.data.isNotEmpty()) {
        }

        if (remoteMessage.notification != null) {
            // Create an Intent for the activity you want to start
            val resultIntent = Intent(this, MainActivity::class.java)
            val resultPendingIntent: PendingIntent?

            // Identifier for notif channel
            val notifChannelId = getString(R.string.notif_channel_id)

            // Notif title and content
            val notifContent = remoteMessage.notification?.body
            val notifTitle = remoteMessage.notification?.title


            // A notification without a body is dropped entirely, including the history refresh
            // broadcast.
            if (notifContent != null) {

                // Clear previous stack
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val flags: Int
                val apiVersion = Build.VERSION.SDK_INT
                // FLAG_IMMUTABLE is required when targeting API 31 or higher. FLAG_UPDATE_CURRENT
                // reuses the request-code-0 PendingIntent and replaces its extras.
                flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                resultPendingIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, flags)

                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                // Channels exist only from API 26. Re-creating an existing channel updates only
                // its name and description, so changes to importance, lights or vibration won't
                // reach users who already have it.
                if (apiVersion >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        notifChannelId,
                        getString(R.string.notif_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    // Configure the notification channel.
                    channel.description = getString(R.string.notif_decs)
                    channel.enableLights(true)
                    channel.lightColor = Color.DKGRAY
                    channel.enableVibration(true)
                    channel.setShowBadge(true)
                    notificationManager.createNotificationChannel(channel)
                }

                // Create notification and make it heads up
                val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // Below API 26 the channel id is ignored and setSound applies. From API 26 the
                // channel controls sound.
                val notificationBuilder = NotificationCompat.Builder(this, notifChannelId)
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(
                        if (notifTitle == null || "" == notifTitle) getString(R.string.app_name)
                        else notifTitle
                    )
                    .setContentText(notifContent)
                notificationBuilder.setAutoCancel(true)
                notificationBuilder.setSound(notificationSound)
                    .setContentIntent(resultPendingIntent)

                // The fixed id 0 means each push replaces the previous notification instead of
                // stacking.
                notificationManager.notify(0, notificationBuilder.build())

                // The action string must match the one the receiver registers for.
                // LocalBroadcastManager delivers only within this process.
                val faxesHistoryForegroundIntent = Intent("SentFaxesFragment.RefreshHistory")

                LocalBroadcastManager.getInstance(FaxAppApplication.getInstance())
                    .sendBroadcast(faxesHistoryForegroundIntent)
            }
            
        }
    }

    /**
     * Called when the FCM registration token is updated, including when it is first generated.
     */
    override fun onNewToken(messagingToken: String) {

        // Add to SPs
        AppPrefs.prefs.edit().putString("FaxApp.PushNotificationToken", messagingToken).apply()

        FaxAppApplication.getInstance()
        // The token is stored locally regardless, but sent to the server only while a user is
        // logged in.
        if (AppPrefs.isLoggedIn) {

            // Save token to server
            // This scope is not tied to the service's lifecycle, and the request is started on the
            // main dispatcher. The signed-in user is the one of the authorization header.
            CoroutineScope(Job() + Dispatchers.Main).launch {
                ApiClient.getInstance().create<ApiService>()
                    .registerPushToken(AppPrefs.authHeader, PushTokenRequest(packageName, messagingToken))
            }
        }
    }

}
