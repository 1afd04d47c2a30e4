/*
 * Shows the menu of the restaurant held in Usuario.restaurante and loads its products over the
 * network. onCreate sets up the NetworkManager, then the views and adapter, then the listeners,
 * and finally requests the menu with a blocking progress dialog. Later loads come from
 * swipe-to-refresh. Both load paths end in one of the two networkManagerDidFinish callbacks, which
 * stop the loading indicators. On success the shared dataSource list is refilled from the
 * "Productos" array and the adapter is told to redraw. Tapping a product stores it in
 * Usuario.product and opens ProductActivity.
 */
package xyz.selrovex.express_app

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.perf.FirebasePerformance
import com.vallen.almacen.BaseActivity

import org.json.JSONObject

import xyz.selrovex.express_app.Models.Product
import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager
import xyz.selrovex.express_app.Networking.NetworkManagerListener
import xyz.selrovex.express_app.Networking.VallenError
import xyz.selrovex.express_app.Utility.get_JSONArray
import xyz.selrovex.express_app.Utility.get_JSONObject
import xyz.selrovex.express_app.Utility.get_String
import xyz.selrovex.express_app.Utility.LogUtility

class RestaurantActivity : BaseActivity(), NetworkManagerListener {

    var networkManagerMenu: NetworkManager? = null
    var adapter: ProductsAdapter? = null
    var progressDialog: ProgressDialog? = null
    /**
     * The adapter is built with this list, and results are written into it in place before the
     * adapter is notified.
     */
    var dataSource = arrayListOf<Product>()

    override fun onCreate(savedInstanceState: Bundle?) {
        val myTrace = FirebasePerformance.getInstance().newTrace("onCreateRestaurant")
        myTrace.start()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_restaurant)

        // The order matters: loadListeners uses networkManagerMenu and sets a listener on the
        // adapter that loadViews creates.
        loadVars()
        loadViews()
        loadListeners()

        getFirstTimeMenu() //Obtenemos el menu
        myTrace.stop()
    }

    fun loadVars() {
        networkManagerMenu = NetworkManager(this)
        networkManagerMenu?.listener = this
    }

    fun loadViews() {
        findViewById<ImageView>(R.id.leftNavImage)?.setImageResource(R.drawable.icon_back_arrow)

        adapter = ProductsAdapter(this, dataSource)
        findViewById<RecyclerView>(R.id.menuRecyclerView)?.adapter = adapter
        findViewById<RecyclerView>(R.id.menuRecyclerView)?.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL, false)

        // The header image and titles come from Usuario.restaurante, which must already be set
        // when this activity starts.
        Glide.with(this).load(Usuario.restaurante.image).into(findViewById<ImageView>(R.id.restImage))

        findViewById<TextView>(R.id.restFirstTitle)?.text = Usuario.restaurante.nombre
        findViewById<TextView>(R.id.restSecondTitle)?.text = Usuario.restaurante.categoria
        findViewById<TextView>(R.id.restThirdTitle)?.text = Usuario.restaurante.servdom
    }

    fun loadListeners() {
        findViewById<ImageView>(R.id.leftNavImage)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<RelativeLayout>(R.id.leftNavView)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.menuSwipeRefreshLayout)?.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A refresh reuses the same NetworkManager, so its result passes the
                    // fromSession check like the first load.
                    networkManagerMenu?.getMenu(FirebaseAuth.getInstance().uid.orEmpty(), Usuario.restaurante.id.toString())
                }
            })

        adapter?.listener = object : ProductsListener {
            override fun productClicked(product: Product) {
                // The product is handed over through Usuario.product, not through intent extras.
                Usuario.product = product
                val intent = Intent(this@RestaurantActivity, ProductActivity::class.java)
                startActivity(intent)
            }
        }
    }

    fun getFirstTimeMenu() {
        // The dialog is not cancelable, so the screen stays blocked until one of the finish
        // callbacks dismisses it.
        progressDialog = ProgressDialog(this)
        progressDialog?.setTitle("Cargando menu...")
        progressDialog?.setCancelable(false)
        progressDialog?.show()
        networkManagerMenu?.getMenu(FirebaseAuth.getInstance().uid.orEmpty(), Usuario.restaurante.id.toString())
    }

    override fun networkManagerDidFinish(withResult: JSONObject, fromSession: NetworkManager) {
        LogUtility.logMessage("Menu Finish: " + withResult.toString())

        // Results from any other NetworkManager are only logged.
        if (fromSession == networkManagerMenu) {
            // The swipe indicator and the dialog are both cleared because the callback cannot tell
            // a refresh from the first load.
            findViewById<SwipeRefreshLayout>(R.id.menuSwipeRefreshLayout)?.setRefreshing(false)
            progressDialog?.dismiss()

            val message = withResult.get_String("Message")
            val data = withResult.get_JSONObject("Data")
            val productos = data.get_JSONArray("Productos")
            // Clearing first makes each response replace the list rather than append to it.
            dataSource.clear()
            // With 3 products the range is 0..2. With an empty array it is 0..-1, so the loop adds
            // nothing and the list stays empty.
            for (i in 0..productos.length()-1) {
                val producto = productos.get_JSONObject(i)
                val product = Product(producto)
                dataSource.add(product)
            }
            adapter?.notifyDataSetChanged()

            showSnackBarMessage(message)
        }
    }

    override fun networkManagerDidFinish(withError: VallenError, fromSession: NetworkManager) {
        LogUtility.logMessage("Menu Finish: " + withError.errorMessage)

        if (fromSession == networkManagerMenu) {
            findViewById<SwipeRefreshLayout>(R.id.menuSwipeRefreshLayout)?.setRefreshing(false)
            progressDialog?.dismiss()
            // On error the list keeps its previous contents and only an alert is shown.
            showAlert(withError.errorMessage)
        }
    }

}
