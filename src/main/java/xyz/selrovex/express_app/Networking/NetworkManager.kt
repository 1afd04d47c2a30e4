/*
 * Sends POST requests to the backend through one lazily created Volley queue and reports every
 * outcome to a single listener. Most endpoints go through setRequest, and their string response is
 * parsed into a JSONObject in didFinishWithResponse. createOrder instead posts a JSON body and
 * receives a JSONObject directly. Failures of either kind are wrapped in VallenError. One listener
 * receives the results of all calls made on an instance, so a caller that issues several requests
 * must tell them apart by their payload. The companion's getData then checks the response's code
 * field through WS_Code and either returns the data or shows an alert.
 */
package xyz.selrovex.express_app.Networking

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Utility.ConnectionType
import xyz.selrovex.express_app.Utility.LogUtility

class NetworkManager {

    /**
     * Receives every success and error callback; while it is null, results are dropped without
     * notice.
     */
    var listener: NetworkManagerListener? = null
    /**
     * Created on the first request, then shared by every later call on this instance, so all
     * requests of one manager run through one queue.
     */
    private var requestQueue: RequestQueue? = null
    private var context: Context?
    private var baseURL = System.getProperty("express.baseURL", "https://api.example")
    private val urlGetRestaurantes = baseURL + "/getRestaurantes"
    private var urlGetMenu = baseURL + "/getMenu"
    private val urlAddPedido = baseURL + "/addPedido"
    private val urlGetPedidos = baseURL + "/getPedidos"
    private val urlUpdateDevice = baseURL + "/updateDevice"
    private val urlCreateOrder = "${baseURL}/createOrderV2"
    private val urlGetSliders = baseURL + "/getSliders"
    private val urlGetFeatured = baseURL + "/getFeatured"

    /**
     * Without a listener, requests still run, but their results go nowhere until listener is set.
     */
    constructor(context: Context?) {
        this.context = context
    }

    constructor(context: Context?, listener: NetworkManagerListener) {
        this.context = context
        this.listener = listener
    }

    /**
     * Posts an empty parameter map, and the reply arrives through didFinishWithResponse. The retry
     * policy gives the first attempt 30 s and allows 2 retries. With a backoff multiplier of 1.0,
     * Volley doubles the timeout on each retry: 30 s, 60 s, then 120 s.
     */
    fun getFeatured() {
        val url = this.urlGetFeatured

        val postParams = HashMap<String, String>()

        LogUtility.logMessage("URL : $url")
        LogUtility.logMessage("POST PARAMS GET RESTAURANTES: ${postParams.toString()}")

        val request = this.setRequest(postParams, Request.Method.POST, url)
        request?.setRetryPolicy(DefaultRetryPolicy(30000, 2, 1.0f))

        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context)
        }
        this.requestQueue?.add(request)
    }

    /**
     * Same flow and retry policy as getFeatured, against the sliders endpoint.
     */
    fun getSliders() {
        val url = this.urlGetSliders

        val postParams = HashMap<String, String>()

        LogUtility.logMessage("URL : $url")
        LogUtility.logMessage("POST PARAMS GET RESTAURANTES: ${postParams.toString()}")

        val request = this.setRequest(postParams, Request.Method.POST, url)
        request?.setRetryPolicy(DefaultRetryPolicy(30000, 2, 1.0f))

        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context)
        }
        this.requestQueue?.add(request)
    }

    /**
     * Sends the user id as uid; the listener gets either the parsed JSON object or a VallenError.
     */
    fun getRestaurantes(uid: String) {
        val url = this.urlGetRestaurantes

        val postParams = HashMap<String, String>()
        postParams["uid"] = uid

        LogUtility.logMessage("URL : $url")
        LogUtility.logMessage("POST PARAMS GET RESTAURANTES: ${postParams.toString()}")

        val request = this.setRequest(postParams, Request.Method.POST, url)
        request?.setRetryPolicy(DefaultRetryPolicy(30000, 2, 1.0f))

        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context)
        }
        this.requestQueue?.add(request)
    }

    /**
     * Sends uid and id as POST parameters with the same 30 s retry policy.
     */
    fun getMenu(uid: String, id: String) {
        val url = this.urlGetMenu

        val postParams = HashMap<String, String>()
        postParams["uid"] = uid
        postParams["id"] = id

        LogUtility.logMessage("URL : $url")
        LogUtility.logMessage("POST PARAMS GET MENU: ${postParams.toString()}")

        val request = this.setRequest(postParams, Request.Method.POST, url)
        request?.setRetryPolicy(DefaultRetryPolicy(30000, 2, 1.0f))

        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context)
        }
        this.requestQueue?.add(request)
    }

    /**
     * The only call that checks connectivity first: when offline, it reports a VallenError with
     * "No internet" to the listener instead of queueing anything.
     */
    fun updateDevice() {
        if (this.isConnectedToInternet(context)) {
            val postParams = this.getDeviceParams(context)
            val mAuth = FirebaseAuth.getInstance()
            val currentUser = mAuth.currentUser

            // Without a signed-in Firebase user, uid is sent as an empty string.
            postParams["uid"] = currentUser?.uid ?: ""

            LogUtility.logMessage("POST UPDATE DEVICE: ${postParams.toString()}")

            // No retry policy is set here, so Volley's default applies rather than the 30 s policy
            // of the other calls.
            val request = this.setRequest(postParams, Request.Method.POST, this.urlUpdateDevice)
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(context)
            }
            this.requestQueue?.add(request)
        } else {
            this.listener?.networkManagerDidFinish(VallenError("No internet"), this)
        }
    }

    /**
     * Bypasses setRequest. A JsonObjectRequest with a non-null body is sent as POST and parses the
     * reply into a JSONObject itself, so the logging and Crashlytics reporting of
     * didFinishWithResponse do not run for orders.
     */
    fun createOrder(jsonObject: JSONObject) {
        val url = this.urlCreateOrder

        LogUtility.logMessage("URL : ${this.urlCreateOrder}")
        LogUtility.logMessage("POST CREATE ORDER: ${jsonObject.toString()}")

        val request = JsonObjectRequest(url, jsonObject,
            Response.Listener<JSONObject> { response ->
                if (response != null) {
                    this.listener?.networkManagerDidFinish(response, this)
                } else {
                    this.listener?.networkManagerDidFinish(
                        VallenError("Error..."),
                        this
                    )
                }
            },
            Response.ErrorListener { error ->
                this.listener?.networkManagerDidFinish(VallenError(error as VolleyError?), this)
            }
        )

        // Orders get a 60 s initial timeout, twice that of the other calls, with the same 2
        // retries.
        request.setRetryPolicy(DefaultRetryPolicy(60000, 2, 1.0f))
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context)
        }
        this.requestQueue?.add(request)
    }

    /**
     * Collects device metadata for updateDevice. With a null context the map holds only deviceId,
     * set to an empty string; otherwise every key is filled.
     */
    fun getDeviceParams(context: Context?): HashMap<String, String> {
        val postParams = HashMap<String, String>()
        postParams["deviceId"] = ""
        if (context != null) {
            postParams["deviceId"] = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            postParams["osType"] = Usuario.OSType
            postParams["appVersion"] = "${Usuario.AppVersion}"
            postParams["osVersion"] = Usuario.OSVersion ?: ""
            postParams["deviceModel"] = Usuario.DeviceModel
            postParams["deviceName"] = "android"
            val cal = Calendar.getInstance()
            // Whole seconds since the epoch, truncated: 5,999 ms gives "5".
            postParams["unixtime"] = (cal.timeInMillis / 1000).toString()
            postParams["pushToken"] = Usuario.getPushToken(context)
            // Wi-Fi takes precedence over mobile. Because isConnectedToMobile is true for any
            // active network that is not Wi-Fi, unknown is sent only when there is no active
            // network.
            if (this.isConnectedToWifi(context)) {
                postParams["networkType"] =
                    ConnectionType.wifi.toString()
            } else {
                if (this.isConnectedToMobile(context)) {
                    postParams["networkType"] =
                        ConnectionType.mobile.toString()
                } else {
                    postParams["networkType"] =
                        ConnectionType.unknown.toString()
                }
            }
        }
        return postParams
    }

    /**
     * True only when the active network's type is Wi-Fi or mobile; other types such as Ethernet,
     * or no network at all, give false. It does not look at isConnected, unlike
     * isInternetAvailable. The context must be non-null, because the cast does not accept null.
     */
    fun isConnectedToInternet(context: Context?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (activeNetwork != null) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                return true
            } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                return true
            }
        }
        return false
    }

    /**
     * Requires a non-null context, for the same reason as isConnectedToInternet.
     */
    fun isConnectedToWifi(context: Context?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return (activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI)
    }

    /**
     * Counts any active network that is not Wi-Fi as mobile, including types such as Ethernet.
     */
    fun isConnectedToMobile(context: Context?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return (activeNetwork != null && activeNetwork.type != ConnectivityManager.TYPE_WIFI)
    }

    /**
     * Wraps the parameters in a PostStringRequest whose callbacks capture url, so the response log
     * names the endpoint that answered.
     */
    private fun setRequest(
        postParams: HashMap<String, String>,
        method: Int,
        url: String
    ): PostStringRequest? {
        return PostStringRequest(postParams, method, url,
            Response.Listener<String> { response ->
                didFinishWithResponse(response, url)
            },
            Response.ErrorListener { e ->
                didfinishWithError(e)
            }
        )
    }

    /**
     * Turns the raw response string into a JSONObject for the listener. A body that is not a JSON
     * object, such as an array or an HTML page, makes the constructor throw. That exception is
     * sent to Crashlytics and reported as a VallenError, which maps JSONException to a generic
     * processing message.
     */
    private fun didFinishWithResponse(response: String?, url: String) {
        if (response != null) {
            try {
                LogUtility.logMessage("Url: $url, Network Response Finish: $response")
                val obj = JSONObject(response)

                this.listener?.networkManagerDidFinish(obj, this)

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e);
                LogUtility.logMessage("Url: $url, Network Response Error: ${e.toString()}")
                this.listener?.networkManagerDidFinish(VallenError(e), this)
            }
        } else {
            this.listener?.networkManagerDidFinish(
                VallenError("Error al recibir respuesta del servidor"),
                this
            )
        }
    }

    /**
     * VallenError chooses the user-facing message from the subclass of the Volley error.
     */
    private fun didfinishWithError(error: VolleyError?) {
        LogUtility.logMessage("NetworkManager Error: ${error?.message}")
        this.listener?.networkManagerDidFinish(VallenError(error), this)
    }

    companion object {
        /**
         * Interprets a response that was already delivered to the listener. A missing code or data
         * key makes get throw JSONException. A code that is not a string becomes "", which WS_Code
         * rejects as unknown. On success, data is the JSONObject or JSONArray stored under data,
         * or null for any other type. On failure, an alert with the WS_Code message is shown on
         * fromContext and data is null, so callers must handle a null value in both branches.
         */
        @Throws(JSONException::class)
        fun getData(withResponse: JSONObject, fromContext: Context): HashMap<String, Any?> {
            val code: String = withResponse.get("code") as? String ?: ""
            val estatus = WS_Code.evaluateCode(code)

            if (estatus.status) {
                val data: Any? =
                    withResponse.get("data") as? JSONObject ?: withResponse.get("data") as? JSONArray

                return hashMapOf(
                    "data" to data
                )
            } else {
                val builder: AlertDialog.Builder = AlertDialog.Builder(fromContext)
                builder.setTitle("¡Error!")
                builder.setMessage(estatus.message)

                // Both buttons only write to the log; the dialog closes after either press.
                builder.setPositiveButton("Reintentar") { dialog, which ->
                    Log.d("Network Manager", "Retry was pressed")
                }

                builder.setNegativeButton("Cancelar") { dialog, which ->
                    Log.d("Network Manager", "Cancel was pressed")
                }

                // Finally, make the alert dialog using builder
                builder.show()

                return hashMapOf("data" to null)
            }
        }

        /**
         * Null-tolerant check: a null context, or a service that is not a ConnectivityManager,
         * gives false. Any connected network type counts, not only Wi-Fi and mobile.
         */
        fun isInternetAvailable(fromContext: Context?): Boolean {
            fromContext ?: return false
            val connectivity = fromContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivity is ConnectivityManager) {
                val networkInfo = connectivity.activeNetworkInfo
                if (networkInfo != null) {
                    if (networkInfo.isConnected) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
