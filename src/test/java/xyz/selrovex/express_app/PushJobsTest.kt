/*
 * Robolectric tests for what the app does around push messaging and the user's profile: link
 * buttons that start intents, storing a new push token and registering the device with the
 * in-process backend, the network type in the device parameters, the error message for each
 * failure kind, and reading push data. Each test starts from freshState and a device id of its
 * own. Registration checks read Backend.server.devices under that id, so setUp must run before any
 * test body.
 */
package xyz.selrovex.express_app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager
import xyz.selrovex.express_app.Networking.NetworkManagerListener
import xyz.selrovex.express_app.Networking.VallenError

/** Profile links, the push token with the device's registration, push messages. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Backend is a process-wide object, so its devices map outlives each test; the nanoTime suffix
     * keeps every test's entry under a key of its own.
     */
    private val deviceId = "device-${System.nanoTime()}"

    @Before
    fun setUp() {
        freshState()
        // Set after freshState so that registrations from this test are stored under deviceId,
        // which registered() looks up.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    }

    /**
     * Built through Robolectric so the service has a context; the token test reads the stored
     * token back with that context.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /**
     * Locks the same map that the server's updateDevice locks when writing; gives null until a
     * registration has arrived.
     */
    private fun registered() = synchronized(Backend.server.devices) { Backend.server.devices[deviceId] }

    @Test
    fun profileLinksStartTheirIntents() {
        signedIn()
        val tabs = launchTabs()
        tabs.click(R.id.whatsappView)
        assertEquals("https://api.whatsapp.com/send?phone=5210000000000", shadowOf(tabs).nextStartedActivity.dataString)

        tabs.click(R.id.instagramButton)
        val web = shadowOf(tabs).nextStartedActivity
        // No app is registered for the Instagram package here, so the first click opens the web
        // link with no package set.
        assertEquals(listOf(Intent.ACTION_VIEW, "https://www.instagram.com/demo_store/", null), listOf(web.action, web.dataString, web.`package`))
        val instagram = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/demo_store/")).setPackage("com.instagram.android")
        // Registers an activity for the Instagram package, so the next click's intent targets the
        // app.
        shadowOf(app.packageManager).addResolveInfoForIntent(instagram, ResolveInfo().also { it.activityInfo = ActivityInfo().also { info -> info.packageName = "com.instagram.android"; info.name = "Main" } })
        tabs.click(R.id.instagramButton)
        assertEquals("com.instagram.android", shadowOf(tabs).nextStartedActivity.`package`)

        tabs.click(R.id.emailButton)
        val chooser = shadowOf(tabs).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual SENDTO intent as its EXTRA_INTENT.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto", "info@sample-store.example"), listOf(email.action, email.data?.scheme, email.data?.schemeSpecificPart))
    }

    @Test
    fun newTokenIsStoredAndTheDeviceRegisteredAgainOnLogin() {
        val uid = signedIn()
        val service = service()
        service.onNewToken("token-1")
        assertEquals("token-1", Usuario.getPushToken(service))
        // Registration goes over HTTP and is answered on the server's thread, so waitUntil keeps
        // pumping the main looper until the entry appears.
        waitUntil("the registration") { registered() != null }
        val device = registered()!!
        assertEquals(listOf("token-1", "mobile", uid, "android", "1.0.6"), listOf("pushToken", "networkType", "uid", "osType", "appVersion").map { device[it] })

        // Clears the first registration, so the next wait can only pass if the login screen
        // registers again with the stored token.
        synchronized(Backend.server.devices) { Backend.server.devices.remove(deviceId) }
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitUntil("the registration from the login screen") { registered()?.get("pushToken") == "token-1" }
    }

    @Test
    fun deviceParamsFollowTheNetworkAndOfflineRegistrationFails() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val manager = NetworkManager(app)
        fun network(type: Int) = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI))
        assertEquals("wifi", manager.getDeviceParams(app)["networkType"])
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET))
        // Any connected network that isn't Wi-Fi is reported as "mobile", as ethernet shows here.
        assertEquals("mobile", manager.getDeviceParams(app)["networkType"])
        connectivity.setActiveNetworkInfo(null)
        // With no active network the type is "unknown".
        assertEquals("unknown", manager.getDeviceParams(app)["networkType"])

        var error = ""
        manager.listener = object : NetworkManagerListener {
            override fun networkManagerDidFinish(withResult: JSONObject, fromSession: NetworkManager) {}
            override fun networkManagerDidFinish(withError: VallenError, fromSession: NetworkManager) {
                error = withError.errorMessage
            }
        }
        manager.updateDevice()
        // The error is checked straight after updateDevice with no wait, so the offline failure
        // reaches the listener before the call returns.
        assertEquals("No internet", error)
    }

    @Test
    fun errorsGetTheMessageOfTheirKind() {
        // Each cast picks the VolleyError constructor; a null error falls back to the
        // unknown-error message, while a JSONException takes the other constructor.
        assertEquals("Revisa tu conexión a Internet", VallenError(NoConnectionError() as VolleyError?).errorMessage)
        assertEquals("Error de red. Intenta más tarde", VallenError(NetworkError() as VolleyError?).errorMessage)
        assertEquals("Expiró el tiempo de conexión. Intenta de nuevo", VallenError(TimeoutError() as VolleyError?).errorMessage)
        assertEquals("Error desconocido de red", VallenError(null as VolleyError?).errorMessage)
        assertEquals("Error al procesar respuesta", VallenError(JSONException("x")).errorMessage)
    }

    @Test
    fun dataMessageIsReadAndABadBodyIsRecorded() {
        val service = service()
        fun message(body: String) = RemoteMessage(Bundle().also { it.putString("Body", body) })
        service.onMessageReceived(message("""{"Title":"Pedido","Message":"Va en camino","NotificationType":"1"}"""))
        // A well-formed JSON body records nothing under the FirebaseCrashlytics log tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
        service.onMessageReceived(message("no es JSON"))
        val recorded = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        assertEquals(1, recorded.size)
        // A body that isn't JSON is recorded exactly once, as a JSONException.
        assertTrue(recorded[0].throwable is JSONException)
    }
}
