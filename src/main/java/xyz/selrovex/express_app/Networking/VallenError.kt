/*
 * Holds one user-facing Spanish message for a failed request. The message is built from a Volley
 * error, an exception or a literal string. NetworkManager hands these objects to its listener,
 * which reads errorMessage.
 */
package xyz.selrovex.express_app.Networking

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError

import org.json.JSONException

import xyz.selrovex.express_app.Utility.LogUtility

class VallenError {

    var errorMessage = ""

    /**
     * The order of checks matters: in Volley, NoConnectionError is a subclass of NetworkError, so
     * testing NetworkError first would hide the no-connection message. A null error and any
     * unrecognised subclass both get the generic network message.
     */
    constructor(volleyError: VolleyError?) {
        if (volleyError != null) {
            if (volleyError is TimeoutError) {
                errorMessage = "Expiró el tiempo de conexión. Intenta de nuevo"
            } else if (volleyError is NoConnectionError) {
                errorMessage = "Revisa tu conexión a Internet"
            } else if (volleyError is AuthFailureError) {
                errorMessage = "Error de autenticación"
            } else if (volleyError is ServerError) {
                errorMessage = "Error de servidor. Intenta más tarde"
            } else if (volleyError is NetworkError) {
                errorMessage = "Error de red. Intenta más tarde"
            } else if (volleyError is ParseError) {
                errorMessage = "Error al procesar la información"
            } else {
                errorMessage = "Error desconocido de red"
            }
        } else {
            errorMessage = "Error desconocido de red"
        }
    }

    constructor(exception: Exception) {
        when (exception) {
            is JSONException -> {
                LogUtility.logMessage("VallenError Exception : ${exception.toString()}")
                errorMessage = "Error al procesar respuesta"
            }
            else -> {
                // Other exceptions pass through their own message, or an empty string when they
                // have none.
                errorMessage = exception.message ?: ""
            }
        }
    }

    constructor(message: String) {
        errorMessage = message
    }
    constructor() {
        errorMessage = "TBD"
    }
}
