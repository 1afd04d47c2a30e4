/*
 * Keeps app-wide mutable state and string keys in one singleton object. The two counters start at
 * zero and the preferences holder starts null. Most keys have a private setter, so other code can
 * read them but only this object can reassign them.
 */
package xyz.selrovex.express_app.Utility

import android.content.SharedPreferences

object Constants {

    var kCounterForSetRuta = 0
    var kCounterForEntrega = 0
    /**
     * Null until some caller stores a SharedPreferences instance here, so readers must handle
     * null.
     */
    var sharedPreferences: SharedPreferences? = null

    var TAG = "App"
        private set
    var kFinishActivity = "kFinishActivity"
        private set
    var kCloseSession = "kCloseSession"
        private set

    var kURLBase = "https://api.example/maps_/web_service"
        private set


    var kUpdateDocumentosPartidasRecyclerView: String =
        "kUpdateDocumentosPartidasRecyclerView"
        private set
    var kLoadPinsInMapView: String = "kLoadPinsInMapView"
        private set
    var kLoadEntregasFromServer: String = "kLoadEntregasFromServer"
        private set

    /**
     * Unlike most keys here, this one and the next have public setters, so any code can reassign
     * them.
     */
    var kLoadEntregasLocal: String = "kLoadEntregasLocal"
    var kLoadRecyclerView: String = "kLoadRecyclerView"
    var kApplyFiltro: String = "kApplyFiltro"
        private set


    var kBroadcastShowAlertNotification: String = "kBroadcastShowAlertNotification"
        private set
    var kBroadcastUpdateEntregasNotification: String = "kBroadcastUpdateEntregasNotification"
        private set

    var kBroadcastKillActivityNotification: String = "kBroadcastKillActivityNotification"
        private set

    var kBroadcastKillApp: String = "kBroadcastKillApp"
        private set
    var kLogOutForInvalidSession: String = "kLogOutForInvalidSession"
        private set

    var kBroadcastUpdateTareasNotification: String = "kBroadcastUpdateTareasNotification"
        private set

    var kBroadcastStartSyncNotification: String = "kBroadcastStartSyncNotification"
        private set

    var kBroadcastEndSyncNotification: String = "kBroadcastEndSyncNotification"
        private set
}
