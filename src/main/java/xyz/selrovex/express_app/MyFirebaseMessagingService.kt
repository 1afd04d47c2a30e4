/*
 * Receives Firebase Cloud Messaging pushes and push-token refreshes. onMessageReceived logs each
 * message, parses the data entry "Body" as a JSON object and reads its Title, Message and
 * NotificationType strings, with any exception recorded to Crashlytics and logged rather than
 * thrown. onNewToken stores the new token through Usuario and then calls
 * NetworkManager.updateDevice. An IntRange.random extension is declared alongside.
 */
package xyz.selrovex.express_app

import android.app.NotificationManager
import android.content.Context

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

import org.json.JSONObject

import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager
import xyz.selrovex.express_app.Utility.get_String
import xyz.selrovex.express_app.Utility.LogUtility

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        LogUtility.logMessage("MyFirebaseMessagingService.onMessageReceived: ${remoteMessage}")

            // Any failure inside this block, such as a "Body" that is not valid JSON, is caught
            // below, so a bad push never crashes the service.
            try {
                if (remoteMessage != null) {
                    val remoteData = remoteMessage.data
                    // Only data payloads are parsed; a message with an empty data map is logged
                    // above and otherwise ignored.
                    if (remoteData.size > 0) {
                        LogUtility.logMessage("RemoteData : " + remoteData.toString())
                        // A missing "Body" becomes "". JSONObject rejects that, and the catch
                        // below handles it.
                        val bodyData: String = remoteData.get("Body") ?: ""
                        val bodyObject: JSONObject = JSONObject(bodyData)
                        val title = bodyObject.get_String("Title","")
                        val message = bodyObject.get_String("Title","")
                        val detail = bodyObject.get_String("Message","")
                        LogUtility.logMessage("Title: $title, Message: $detail")

                        val notificationType = bodyObject.get_String("NotificationType","")

                    }
                }


            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                LogUtility.logMessage("MyFirebaseMessagingService Error: $e")
            }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtility.logMessage("onNewToken: $token")
        // The token is saved through Usuario before updateDevice is called; since token is
        // declared non-null, this block runs on every call.
        token?.let {
            Usuario.savePushToken(it,this)
            NetworkManager(this).updateDevice()
        }

    }

    private fun sendNotificationType1(type: String, message: String, detail: String) {
        var broadcaster = LocalBroadcastManager.getInstance(this)

        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

    }
}

// Random number between start and endInclusive, both included
fun IntRange.random() =
    Random().nextInt((endInclusive + 1) - start) +  start
