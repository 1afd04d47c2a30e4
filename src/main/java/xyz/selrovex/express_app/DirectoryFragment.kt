/*
 * Shows a list of restaurants fetched through NetworkManager, refreshed by pulling down, where
 * tapping one opens RestaurantActivity. onActivityCreated sets things up in a fixed order: it
 * creates the network manager and registers this fragment as its listener, then wires the swipe
 * refresh and the RecyclerView adapter, then requests the list behind a progress dialog. Replies
 * arrive through the two networkManagerDidFinish callbacks. Both dismiss the dialog and stop the
 * refresh spinner, and the success path rebuilds dataSource in place. A tapped restaurant reaches
 * the next screen through the shared Usuario.restaurante.
 */
package xyz.selrovex.express_app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.perf.FirebasePerformance
import com.vallen.almacen.BaseFragment

import org.json.JSONObject

import xyz.selrovex.express_app.Models.Restaurante
import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager
import xyz.selrovex.express_app.Networking.NetworkManagerListener
import xyz.selrovex.express_app.Networking.VallenError
import xyz.selrovex.express_app.Utility.get_JSONArray
import xyz.selrovex.express_app.Utility.get_JSONObject
import xyz.selrovex.express_app.Utility.get_String
import xyz.selrovex.express_app.Utility.LogUtility

class DirectoryFragment : BaseFragment(), NetworkManagerListener {

    var adapter: RestaurantsAdapter? = null
    var progressDialog: ProgressDialog? = null
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place, never
     * reassigned, and the adapter sees new rows after notifyDataSetChanged.
     */
    var dataSource: ArrayList<Restaurante> = ArrayList()
    var networkManager: NetworkManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The trace times only the layout inflation and is stopped before the view is returned.
        val onCreateViewDirectoryTrace = FirebasePerformance.startTrace("onCreateViewDirectory")

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_directory, container, false)

        onCreateViewDirectoryTrace.stop()

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // loadVars must come first, because loadListeners and getRestaurants reach the network
        // manager through safe calls and would quietly send nothing if it were still null.
        loadVars()
        loadViews()
        loadListeners()
        getRestaurants()
    }

    fun loadViews() {
    }

    fun loadVars() {
        networkManager = NetworkManager(activity)
        networkManager?.listener = this
    }

    fun loadListeners() {
        // The view exists here because onActivityCreated runs after onCreateView has returned it.
        val swipeRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutRest)
        swipeRefresh?.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            // Pull to refresh sends the same request as getRestaurants but without the progress
            // dialog; the spinner is turned off in either callback.
            override fun onRefresh() {
                networkManager?.let {
                    // Without a signed-in user the uid falls back to an empty string and the
                    // request is still sent.
                    val usuarioUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
                    it.getRestaurantes(usuarioUid)
                }
            }
        })

        adapter = RestaurantsAdapter(activity, dataSource)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerViewRestaurantes)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)

        adapter?.listener = object: RestaurantsListener {
            override fun restaurantClicked(restaurante: Restaurante) {
                // RestaurantActivity picks up the chosen restaurant from this shared field, so it
                // is set before the activity is started.
                Usuario.restaurante = restaurante
                val restaurantActivityIntent = Intent(activity as Context, RestaurantActivity::class.java)
                startActivity(restaurantActivityIntent)
            }
        }
    }

    fun getRestaurants() {
        progressDialog = ProgressDialog(activity as Context)
        progressDialog?.setTitle("Cargando restaurantes...")
        // The dialog cannot be dismissed by the user and stays up until one of the callbacks
        // dismisses it.
        progressDialog?.setCancelable(false)
        progressDialog?.show()

        networkManager?.let {
            val usuarioUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
            it.getRestaurantes(usuarioUid)
        }
    }

    override fun networkManagerDidFinish(withError: VallenError, fromSession: NetworkManager) {
        progressDialog?.dismiss()

        val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutRest)
        swipeRefresh?.isRefreshing = false

        // On error, dataSource is left untouched, so the previously shown list stays on screen.
        showSnackBarMessage(withError.errorMessage)
        LogUtility.logMessage("Rest Error: " + withError.errorMessage)
    }

    override fun networkManagerDidFinish(withResult: JSONObject, fromSession: NetworkManager) {
        progressDialog?.dismiss()

        val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutRest)
        swipeRefresh?.isRefreshing = false

        LogUtility.logMessage("Rest Result: " + withResult.toString())

        val message = withResult.get_String("Message")
        val data = withResult.get_JSONObject("Data")
        val negocios = data.get_JSONArray("Negocios")
        // Clearing first makes a refresh replace the list rather than append to it; for example,
        // three entries under Data.Negocios leave exactly three Restaurante rows, in the same
        // order.
        dataSource.clear()
        for (x in 0 until negocios.length()) {
            val negocio = negocios.get_JSONObject(x)
            val restaurante = Restaurante(negocio)
            dataSource.add(restaurante)
        }

        // The adapter is notified only once, after the whole list has been rebuilt.
        adapter?.notifyDataSetChanged()
        showSnackBarMessage(message)
    }

}
