/*
 * Adds Date helpers for the current day and time, and null-tolerant getters on org.json types.
 * Each JSON getter returns the stored value only when the key exists and is not JSON null.
 * Otherwise it returns a default: an empty string, zero, or a new empty array or object.
 */
package xyz.selrovex.express_app.Utility

import android.os.Build
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the system clock rather than the receiver and divides milliseconds by 1000, so it yields
 * whole epoch seconds.
 */
fun Date.currentMillis(): Long {
    val calendar = Calendar.getInstance()
    return calendar.timeInMillis / 1000
}
fun Date.getCurrentDay ():String {
    // API 26 and up use java.time, while older devices fall back to SimpleDateFormat with the
    // default locale.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val formatter = DateTimeFormatter.ofPattern("dd/MM/yyy")
        val current = LocalDateTime.now()
        current.format(formatter)
    } else {
        val date = Date()
        val formatter = SimpleDateFormat("dd/MM/yyyy")
        formatter.format(date)
    }
}

fun Date.getTimeStamp():Long {
    val calendar = Calendar.getInstance()
    return calendar.timeInMillis / 1000
}


fun JSONObject.get_String(key:String, defValue : String = ""):String {
    if (this.has(key) && !this.isNull(key)) {
        return  this.optString(key)
    }
    return defValue
}

fun JSONObject.get_Int(key:String, defValue: Int = 0):Int {
    if (this.has(key) && !this.isNull(key)) {
        // A present value that cannot be converted makes optInt return 0, not defValue.
        return  this.optInt(key)
    }
    return defValue
}

fun JSONObject.get_Double(key:String, defValue: Double = 0.0):Double {
    if (this.has(key) && !this.isNull(key)) {
        return  this.optDouble(key)
    }
    return defValue
}

fun JSONObject.get_JSONArray(key:String):JSONArray {
    val defJsonArray = JSONArray()
    if (this.has(key) && !this.isNull(key)) {
        // A present value that is not an array still yields a new empty array.
        return  this.optJSONArray(key) ?: defJsonArray
    }
    return defJsonArray
}

fun JSONObject.get_JSONObject(key:String):JSONObject {
    val defObject = JSONObject()
    if (this.has(key) && !this.isNull(key)) {
        return  this.optJSONObject(key) ?: defObject
    }
    return defObject
}

/**
 * An out-of-range index counts as null, so it returns a new empty object, as does a value that is
 * not an object.
 */
fun JSONArray.get_JSONObject(position:Int):JSONObject {
    val defObject = JSONObject()
    if (!this.isNull(position)) {
        return  this.optJSONObject(position) ?: defObject
    }
    return defObject
}
