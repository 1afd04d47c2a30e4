/*
 * Holds a location log tag and two logging functions that take a message.
 */
package xyz.selrovex.express_app.Utility

object LogUtility {
    var LocationTag = "LocationTag"
        private set

    fun logMessage(message: String) {

    }

    fun logMessageLocation(message: String) {

    }
}
