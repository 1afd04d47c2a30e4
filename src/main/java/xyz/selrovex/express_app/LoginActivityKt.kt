@file:JvmName("LoginActivityKt")

package xyz.selrovex.express_app

import android.text.TextUtils
import android.util.Patterns

/**
 * An empty string is invalid. Otherwise the whole string, not just part of it, must match
 * Patterns.EMAIL_ADDRESS.
 */
fun String.isEmailValid(): Boolean {

    return !(TextUtils.isEmpty(this) || !Patterns.EMAIL_ADDRESS.matcher(this).matches())
}
