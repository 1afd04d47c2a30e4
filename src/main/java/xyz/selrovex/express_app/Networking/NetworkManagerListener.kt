/*
 * Callback contract for NetworkManager: one overload per outcome, each receiving the manager that
 * finished.
 */
package xyz.selrovex.express_app.Networking

import org.json.JSONObject

interface NetworkManagerListener {
    fun networkManagerDidFinish(withResult: JSONObject, fromSession: NetworkManager)
    fun networkManagerDidFinish(withError: VallenError, fromSession: NetworkManager)
}
