/*
 * Shows the products of every restaurant cart in Usuario.carts as one list, lets the user delete
 * items and sends the whole order to the server. onActivityCreated wires everything once: a
 * NetworkManager with this fragment as its listener, the flattened product list given to
 * CarritoAdapter, then the click handlers and the totals. Pressing the order button checks the
 * form and Usuario's coordinates, builds one JSON body with a usuario object and a pedidos array,
 * and calls createOrder while a progress HUD is shown. One of the two networkManagerDidFinish
 * callbacks then dismisses the HUD; on success the carts, list, totals and form are emptied.
 */
package xyz.selrovex.express_app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.kaopiz.kprogresshud.KProgressHUD
import com.vallen.almacen.BaseFragment

import org.json.JSONArray
import org.json.JSONObject

import xyz.selrovex.express_app.Models.Product
import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager
import xyz.selrovex.express_app.Networking.NetworkManagerListener
import xyz.selrovex.express_app.Networking.VallenError
import xyz.selrovex.express_app.Utility.LogUtility
import xyz.selrovex.express_app.Utility.get_String

class CarritoFragment: BaseFragment(), NetworkManagerListener {

    /**
     * Created in loadViews; until then the adapter?. calls in updateCarrito do nothing.
     */
    var adapter: CarritoAdapter? = null
    /**
     * Set in orderPressed just before the request and dismissed by either network callback.
     */
    var hud: KProgressHUD? = null
    /**
     * Flat list of the products of all carts, in cart order; loadVars replaces it and
     * updateCarrito refills it in place.
     */
    var dataSource = ArrayList<Product>()
    var networkManager: NetworkManager? = null
    var PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED
    var ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
    var ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    var LOCATION_REQUEST_CODE = 2000

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val trace: Trace = FirebasePerformance.startTrace("onCreateViewCarrito")
        // Only the inflation sits between starting and stopping the trace, so the metric measures
        // layout inflation alone.
        val view = inflater.inflate(R.layout.fragment_carrito, container, false)
        trace.stop()
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: loadVars fills dataSource before loadViews hands it to the adapter, and
        // the views must exist before loadListeners and calculateCart look them up.
        loadVars()
        loadViews()
        loadListeners()
        calculateCart()
    }

    /**
     * Rebuilds the list from Usuario.carts, redraws the rows and totals, and shows Usuario.address
     * again; deletions and a successful order reach the screen through this method.
     */
    fun updateCarrito() {
        dataSource.clear()
        for (i in getProducts()) {
            LogUtility.logMessage(i.uniqueid+", "+i.quantity+", "+i.desc)
            dataSource.add(i)
        }
        // Giving the adapter the list and notifying it redraws every row at once, with no per-item
        // changes.
        adapter?.dataSource = dataSource
        adapter?.notifyDataSetChanged()
        calculateCart()
        view?.findViewById<TextView>(R.id.direccionTV)?.text = Usuario.address
    }

    fun loadVars() {
        networkManager = NetworkManager(activity)
        networkManager?.listener = this
        // A new list, but it holds the same Product objects that stay inside the carts.
        dataSource = getProducts()
    }

    /**
     * Flattens the carts in order: carts A {p1, p2} and B {p3} give [p1, p2, p3]. An empty
     * Usuario.carts gives an empty list, which orderPressed treats as an empty cart.
     */
    fun getProducts(): ArrayList<Product> {
        val prods = ArrayList<Product>()

        for (i in Usuario.carts) {
            for (r in i.products) {
                prods.add(r)
                LogUtility.logMessage("GET PRODUCTS: "+r.uniqueid+", "+r.quantity+", "+r.desc)
            }
        }

        return prods
    }

    /**
     * Removes by uniqueid from every cart, so all entries sharing that id go, not only the one
     * tapped. A cart left with no products stays in Usuario.carts but adds no delivery fee in
     * calculateCart.
     */
    fun deleteTheProduct(product: Product) {
        for (i in Usuario.carts) {
            i.products.removeAll { r -> r.uniqueid == product.uniqueid }
        }

        updateCarrito()
    }

    fun loadViews() {
        adapter = CarritoAdapter(activity, dataSource)
        requireView().findViewById<RecyclerView>(R.id.carritoRecycler)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.carritoRecycler)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // carritoClicked's confirm only calls deleteProduct, which asks the same question again;
        // just that second confirm removes the product.
        adapter?.listener = object: CarritoListener {
            override fun carritoClicked(product: Product) {
                LogUtility.logMessage("carritoClicked")
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Deseas borrar este producto")
                builder.setPositiveButton("Borrar") { _, _ ->
                    deleteProduct(product)
                }
                builder.setNegativeButton("Cancelar") { _, _ ->

                }
                builder.show()
            }

            override fun deleteProduct(product: Product) {
                LogUtility.logMessage("deleteProduct")
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Deseas borrar este producto")
                builder.setPositiveButton("Borrar") { _, _ ->
                    deleteTheProduct(product)
                }
                builder.setNegativeButton("Cancelar") { _, _ ->

                }
                builder.show()
            }
        }
    }

    fun loadListeners() {
        requireView().findViewById<Button>(R.id.orderButton)?.setOnClickListener {
            orderPressed()
        }
        // The label is refreshed from Usuario.address only in updateCarrito.
        requireView().findViewById<TextView>(R.id.direccionTV)?.setOnClickListener {
            val intent = Intent(activity, AddressActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Also wipes Usuario.address, so a later updateCarrito keeps the address label empty;
     * Usuario's coordinates are left as they were.
     */
    fun clearFields() {
        view?.findViewById<EditText>(R.id.nombreTV)?.setText("")
        view?.findViewById<TextView>(R.id.direccionTV)?.text = ""
        view?.findViewById<EditText>(R.id.telefonoTV)?.setText("")
        Usuario.address = ""
    }

    /**
     * Each failing check overwrites error, so only the last failing one is shown. An empty cart
     * (no product in any restaurant cart) outranks everything, and an empty phone also fails the
     * length check, which shows the length message.
     */
    fun orderPressed() {
        val nombre = requireView().findViewById<EditText>(R.id.nombreTV)?.text.toString()
        var error = ""
        var usuarioid = ""
        val direccion = requireView().findViewById<TextView>(R.id.direccionTV)?.text.toString()
        val telefono = requireView().findViewById<EditText>(R.id.telefonoTV)?.text.toString()
        if (telefono.isEmpty()) {
            error = "Escribe el número de contacto"
        }
        if (telefono.length < 10) {
            error = "Tu teléfono debe ser a 10 dígitos"
        }
        if (direccion.isEmpty()) {
            error = "Esribe la dirección"
        }
        if (nombre.isEmpty()) {
            error = "Escribe tu nombre"
        }
        // A coordinate of exactly 0.0 counts as not set, and both Usuario.currentLat and
        // Usuario.lat must be set.
        if (Usuario.currentLat == 0.0) {
            error = "Especifica la dirección de entrega"
        }
        if (Usuario.lat == 0.0) {
            error = "Especifica la dirección de entrega"
        }
        if (getProducts().size == 0) {
            error = "Tu carrito esta vacío"
        }

        if (error.isEmpty()) {

            // The HUD stays up until one of the networkManagerDidFinish callbacks dismisses it.
            hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Enviando orden. Por favor espera...")
                .setMaxProgress(100)
                .show()

            // With no signed-in user, uid stays an empty string and the order is still sent.
            val auth = FirebaseAuth.getInstance()
            val currentUser = auth.currentUser
            if (currentUser != null) {
                if (currentUser.uid != null) {
                    usuarioid = currentUser.uid
                }
            }
            val lat = Usuario.lat
            val lng = Usuario.lng
            val userLat = Usuario.currentLat
            val userLng = Usuario.currentLng
            val androidId = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)

            // Body shape: {usuario: {...}, pedidos: [{idr, telefono, nombre, productos:
            // [{uniqueid, cantidad, precio, nombre, comentario, image}]}]}, with one pedidos entry
            // per cart.
            val usuario = JSONObject()
            usuario.put("uid", usuarioid)
            usuario.put("os", "android")
            usuario.put("deviceId", androidId)
            usuario.put("deviceModel", Usuario.DeviceModel)
            usuario.put("nombre", nombre)
            usuario.put("telefono", telefono)
            usuario.put("lat", lat)
            usuario.put("lng", lng)
            usuario.put("userLat", userLat)
            usuario.put("userLng", userLng)
            usuario.put("direccion", direccion)

            val pedidos = JSONArray()

            // Every cart is sent, including one emptied by deletions, which then has an empty
            // productos array. The loop's telefono and nombre shadow the customer's values, which
            // are already stored in usuario.
            for (i in Usuario.carts) {
                val idr = i.restaurant.id
                val telefono = i.restaurant.telefono
                val nombre = i.restaurant.nombre
                val rest = JSONObject()
                rest.put("idr", idr)
                rest.put("telefono", telefono)
                rest.put("nombre", nombre)

                val productos = JSONArray()
                for (r in i.products) {
                    val uniqueid = r.uniqueid
                    val cantidad = r.quantity
                    val precio = r.precio
                    val nombre = r.nombre
                    val comment = r.comment
                    val image = r.imagen

                    val prod = JSONObject()
                    prod.put("uniqueid", uniqueid)
                    prod.put("cantidad", cantidad)
                    prod.put("precio", precio)
                    prod.put("nombre", nombre)
                    prod.put("comentario", comment)
                    prod.put("image", image)
                    productos.put(prod)
                }
                rest.put("productos", productos)
                pedidos.put(rest)
            }

            val json = JSONObject()
            json.put("usuario", usuario)
            json.put("pedidos", pedidos)
            LogUtility.logMessage("JSONOrder: "+json.toString())
            // The answer is not handled here; it arrives through the listener set in loadVars.
            networkManager?.createOrder(json)

        } else {
            showAlertDialog(error)
        }
    }

    /**
     * Example: carts holding 2 × 50.0 and 1 × 80.0 give costo 180.0, costoEnvio 70.0 and total
     * 250.0, shown as "$250.0 MXN" because Double-to-string keeps the .0.
     */
    fun calculateCart() {
        var costo = 0.0
        var costoEnvio = 0.0
        var total: Double
        for (i in Usuario.carts) {
            // Flat delivery fee for every cart that has products
            if (i.products.size > 0) {
                costoEnvio += 35.0
            }
            for (r in i.products) {
                costo += r.precio * r.quantity
            }
        }

        total = costo + costoEnvio

        view?.findViewById<TextView>(R.id.envioTV)?.text = "$"+costoEnvio+" MXN"
        view?.findViewById<TextView>(R.id.subTotalTV)?.text = "$"+costo+" MXN"
        view?.findViewById<TextView>(R.id.totalTV)?.text = "$"+total+" MXN"

    }

    override fun networkManagerDidFinish(
        withResult: JSONObject,
        fromSession: NetworkManager
    ) {
        LogUtility.logMessage("Carrito result: "+withResult.toString())
        hud?.dismiss()
        // A missing Code falls back to "" and so takes the error branch.
        val code = withResult.get_String("Code", "")
        val message = withResult.get_String("Message", "")
        if (code == "0000") {
            // The carts are cleared before updateCarrito, so the list empties and all totals show
            // 0.0. An answer that comes after the screen is gone still clears the carts.
            Usuario.carts.clear()
            updateCarrito()
            clearFields()
            showAlertDialogSuccess(message)
        } else {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("Checkout.error: $code, $message")
            showAlertDialog(message)
        }
    }

    override fun networkManagerDidFinish(
        withError: VallenError,
        fromSession: NetworkManager
    ) {
        LogUtility.logMessage("Carrito error: "+withError.errorMessage)
        // The HUD is dismissed here too, so a failed request doesn't leave it spinning.
        hud?.dismiss()
        showAlertDialog(withError.errorMessage)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("Checkout.error: ${withError.errorMessage}")
    }

    fun showAlertDialogSuccess(message: String) {
        // If the fragment is no longer attached, activity is null and the method returns without
        // showing anything.
        val builder = AlertDialog.Builder(activity ?: return)
        builder.setTitle("Express App")
        builder.setMessage(message)
        builder.setPositiveButton("Aceptar",null)
        builder.show()
    }
}
