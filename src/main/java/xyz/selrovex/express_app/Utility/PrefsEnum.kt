/*
 * Preference names, each carrying its own string in value.
 */
package xyz.selrovex.express_app.Utility

enum class PrefsEnum(val value: String) {
    prefsName("Preferences"),
    pushToken("pushToken")
}
