package com.vallen.almacen

import android.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager

/**
 * Base of the app's screens: an alert with one closing button, a snackbar on the content, and the
 * push-token registration.
 */
open class BaseActivity : AppCompatActivity() {

    fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Aceptar", null)
        builder.show()
    }

    fun showSnackBarMessage(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * With a stored token the device is registered again; with none the messaging service
     * registers it once a token is issued.
     */
    fun checkPushToken() {
        if (Usuario.getPushToken(this).isNotEmpty()) {
            NetworkManager(this).updateDevice()
        }
    }
}
