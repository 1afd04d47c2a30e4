package com.vallen.almacen

import android.app.AlertDialog

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

/**
 * Base of the tab fragments: a snackbar on the fragment's view and an alert with one closing
 * button.
 */
open class BaseFragment : Fragment() {

    fun showSnackBarMessage(message: String) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()
    }

    fun showAlertDialog(message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
        builder.setPositiveButton("Aceptar", null)
        builder.show()
    }
}
