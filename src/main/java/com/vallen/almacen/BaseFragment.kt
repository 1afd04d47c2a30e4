package com.vallen.almacen

import android.app.AlertDialog

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

/**
 * Base of the tab fragments: a snackbar on the fragment's view and an alert with one closing
 * button, neither shown once the fragment has left its screen.
 */
open class BaseFragment : Fragment() {

    fun showSnackBarMessage(message: String) {
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    fun showAlertDialog(message: String) {
        val builder = AlertDialog.Builder(activity ?: return)
        builder.setMessage(message)
        builder.setPositiveButton("Aceptar", null)
        builder.show()
    }
}
