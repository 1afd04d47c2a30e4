/*
 * Three labels for a connection kind: wifi, mobile or unknown.
 */
package xyz.selrovex.express_app.Utility

enum class ConnectionType {
    wifi, mobile, unknown
}
