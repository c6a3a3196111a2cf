/*
 * Drives the app's FCM messaging service through Robolectric with the intents FCM sends. A
 * notification message must post one system notification that opens MainActivity and must
 * broadcast one history refresh. A new token must be stored in prefs and uploaded to a local
 * backend that the test starts and @After stops. A user is first registered over HTTP and saved as
 * signed in, so the upload has a bearer token to use.
 */
package si.evlarix.faxapp.service

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.flow.AppPrefs
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import si.evlarix.faxapp.ui.main.MainActivity

/** Push messages, delivered to the messaging service the way FCM hands them over. */
@RunWith(RobolectricTestRunner::class)
class FirebasePushNotificationsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() = BackendServer.stop()

    @Test
    fun aMessageIsShownAndRefreshesHistoryAndANewTokenReachesTheServer() {
        // The app reads its API base from this system property, and BackendServer.start returns
        // the port it listens on. The trailing slash lets paths be appended directly.
        System.setProperty("faxapp.api.url", "http://localhost:${BackendServer.start()}/")
        val user = JSONObject(post("auth/register", null, """{"username":"ann@example.com","password":"secret1"}"""))
        AppPrefs.saveUser(user.getString("token"), "ann@example.com")
        var refreshes = 0
        // LocalBroadcastManager hands broadcasts over through the main looper, so the count only
        // changes after deliver idles the looper.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { refreshes++ }
        }, IntentFilter("SentFaxesFragment.RefreshHistory"))

        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.n.title", "Fax sent")
            .putExtra("gcm.n.body", "Your fax was delivered."))
        // This message has a title but no body. The single() and the refresh count of 1 below show
        // that it posts no notification and sends no refresh.
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.n.title", "No body"))

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Fax sent", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your fax was delivered.", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        assertEquals(1, refreshes)

        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1"))
        assertEquals("fcm-1", AppPrefs.prefs.getString("FaxApp.PushNotificationToken", null))
        // The server holds the app's token for the user once a second token makes two.
        val end = System.currentTimeMillis() + 10_000
        // Each pass posts a token and reads back push_tokens, then runs the main looper so the
        // service's queued work can continue. It gives up after 10 seconds of real time.
        while (JSONObject(post("push-tokens", user.getString("token"), """{"app_id":"test","fcm_token":"fcm-2"}"""))
                .getInt("push_tokens") < 2) {
            check(System.currentTimeMillis() < end) { "the token never reached the server" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun deliver(intent: Intent) {
        // startCommand hands the intent to a freshly created service the way the system would.
        // Idling afterwards runs anything the service posted to the main thread.
        Robolectric.buildService(FirebasePushNotifications::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A null token sends no Authorization header. Reading inputStream throws on an error status,
     * so a failed request fails the test.
     */
    private fun post(path: String, token: String?, json: String): String {
        val connection = URL(System.getProperty("faxapp.api.url") + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }
}
