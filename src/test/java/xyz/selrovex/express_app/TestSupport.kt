package xyz.selrovex.express_app

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import backend.BackendServer

import com.google.firebase.auth.FirebaseAuth
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.time.Duration

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import xyz.selrovex.express_app.Models.Product
import xyz.selrovex.express_app.Models.Restaurante
import xyz.selrovex.express_app.Models.Usuario

/** The backend replacement, started once on 127.0.0.1, with the app's setting pointed at it. */
object Backend {
    val server = BackendServer()
    val url = server.start()

    fun use() {
        System.setProperty("express.baseURL", url)
    }
}

/** A server on 127.0.0.1 that answers every request with body; gives its base URL. */
fun answering(body: String): String {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return "http://127.0.0.1:${server.address.port}"
}

/** Signs out and empties what Usuario keeps for the process; points the app at the backend. */
fun freshState() {
    Backend.use()
    FirebaseAuth.getInstance().signOut()
    Usuario.carts.clear()
    Usuario.address = ""
    Usuario.lat = 0.0
    Usuario.lng = 0.0
    Usuario.currentLat = 0.0
    Usuario.currentLng = 0.0
}

/** A new account (password "secreto1"), signed out; gives its e-mail. */
fun account(): String {
    val email = "cliente${System.nanoTime()}@correo.mx"
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secreto1")
    FirebaseAuth.getInstance().signOut()
    return email
}

/** A new account, signed in; gives its uid. */
fun signedIn(): String {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("cliente${System.nanoTime()}@correo.mx", "secreto1")
    return FirebaseAuth.getInstance().uid!!
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds (background answers arrive meanwhile). */
fun waitUntil(what: String, timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** Every text that the views below root show. */
fun texts(root: View): List<String> = when {
    root.visibility != View.VISIBLE -> emptyList()
    root is TextView -> listOf(root.text.toString())
    root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}

/** The text of the snackbar shown last. */
fun Activity.snackbar(): String? = views(window.decorView)
    .lastOrNull { it.id == com.google.android.material.R.id.snackbar_text }?.let { (it as TextView).text.toString() }

fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

fun alertMessage(): String? = latestAlert()?.let { shadowOf(it).message?.toString() }

/** Presses a showing alert's button, as a person would. */
fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    idle()
}

/** Pulls to refresh: hands the gesture to the listener that the screen set. */
fun SwipeRefreshLayout.pull() {
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    field.isAccessible = true
    isRefreshing = true
    (field.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

fun restaurante(id: Int, nombre: String, telefono: String = "9210000000") = Restaurante().also {
    it.id = id
    it.nombre = nombre
    it.telefono = telefono
}

fun product(uniqueid: String, nombre: String, precio: Double) = Product().also {
    it.uniqueid = uniqueid
    it.nombre = nombre
    it.precio = precio
}

/** The tabs as the app opens them, once the home and directory tabs have their lists. */
fun launchTabs(controller: ActivityController<TabsActivity> = Robolectric.buildActivity(TabsActivity::class.java)): TabsActivity {
    val tabs = controller.setup().get()
    waitUntil("the tabs to load") {
        val adapter = tabs.adapter!!
        adapter.homeFragment?.myRestaurantsAdapter?.itemCount ?: 0 > 0 &&
            adapter.homeFragment?.myAdapter?.count ?: 0 > 0 &&
            adapter.directoryFragment?.progressDialog?.isShowing == false
    }
    return tabs
}
