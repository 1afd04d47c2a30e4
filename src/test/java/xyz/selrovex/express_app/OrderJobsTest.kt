/*
 * Tests the cart tab, the address screen and order placement under Robolectric, and Usuario's cart
 * rules called directly. StreetGeocoder replaces Geocoder through the @Config shadows, so a street
 * lookup returns a line built from the coordinates, or nothing. Usuario holds the carts, the
 * chosen address and the coordinates: tests fill it before launching the tabs and read it after a
 * screen acts. readyToOrder sets the delivery point, the address and the form fields so that every
 * order check passes; order tests then read what the server received through Backend.server.orders
 * and check the answer's effect on the cart.
 */
package xyz.selrovex.express_app

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

import xyz.selrovex.express_app.Models.Usuario

/** Plays the geocoding service: the street under a point, or none. */
@Implements(Geocoder::class)
class StreetGeocoder {
    /**
     * Kept in the companion, so it outlives each test; setUp sets it back to true.
     */
    companion object {
        var found = true
    }

    /**
     * maxResults is ignored: a found lookup returns one address whose line shows the coordinates
     * to four decimals, so 18.14, -94.44 reads "Calle 18.1400, -94.4400". Locale.US keeps the
     * decimal point whatever the device locale.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        if (!found) emptyList() else listOf(Address(Locale.US).also { it.setAddressLine(0, "Calle %.4f, %.4f".format(Locale.US, latitude, longitude)) })
}

/** Cart, delivery address and placing the order, with Usuario's cart rules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StreetGeocoder::class])
class OrderJobsTest {

    private val tacos = restaurante(1, "Tacos El Puerto")
    private val pizzas = restaurante(2, "Pizzería Golfo")

    @Before
    fun setUp() {
        freshState()
        signedIn()
        StreetGeocoder.found = true
    }

    /**
     * Text of a view inside the cart fragment.
     */
    private fun CarritoFragment.shown(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Subtotal, shipping and total, in that order.
     */
    private fun CarritoFragment.totals() = listOf(R.id.subTotalTV, R.id.envioTV, R.id.totalTV).map { shown(it) }

    /**
     * Scrolls first so that the row is laid out and bound; idle() lets the layout run before the
     * holder is looked up.
     */
    private fun CarritoFragment.row(position: Int): View {
        val list = requireView().findViewById<RecyclerView>(R.id.carritoRecycler)
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The application's LocationManager, whose shadow sets providers and fixes and records
     * location requests.
     */
    private fun locationManager() = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)

    @Test
    fun cartShowsLinesAndTotalsAndDeletesOnlyOnConfirmation() {
        // Three lines from two restaurants: 2×45 = 90, 3×25 = 75 and 150 make a 315 subtotal;
        // shipping is 35 per restaurant, so two give 70, for a 385 total.
        Usuario.addCart(tacos, product("p-102", "Gringa", 45.0), 2)
        Usuario.addComment(tacos, product("p-102", "Gringa", 45.0), "Sin cebolla")
        Usuario.addCart(tacos, product("p-101", "Taco al pastor", 25.0), 3)
        Usuario.addCart(pizzas, product("p-201", "Pizza margarita", 150.0), 1)
        val cart = launchTabs().adapter!!.carritoFragment!!
        // A row shows the name, the line total, the quantity, the comment and the delete label.
        assertEquals(listOf("Gringa", "$90.0 MXN", "Cantidad: 2", "Comentarios: Sin cebolla", "Borrar"), texts(cart.row(0)))
        assertEquals(listOf("$315.0 MXN", "$70.0 MXN", "$385.0 MXN"), cart.totals())

        // Deleting asks first: the negative button keeps all three lines, and the positive one
        // removes the taco line, leaving 90 + 150 = 240 with two restaurants still, so 70 shipping
        // and 310.
        cart.row(1).findViewById<View>(R.id.deleteView).performClick()
        assertEquals("Deseas borrar este producto", shadowOf(latestAlert()).title)
        latestAlert()!!.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(3, cart.dataSource.size)
        cart.row(1).findViewById<View>(R.id.deleteView).performClick()
        latestAlert()!!.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Gringa", "Pizza margarita"), cart.dataSource.map { it.nombre })
        assertEquals(listOf("$240.0 MXN", "$70.0 MXN", "$310.0 MXN"), cart.totals())

        // Tapping a row opens a dialog whose positive button leaves two lines; only a second
        // positive press removes the row. With one restaurant left, shipping drops to 35: 150 + 35
        // = 185.
        cart.row(0).performClick()
        latestAlert()!!.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(2, cart.dataSource.size)
        latestAlert()!!.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Pizza margarita"), cart.dataSource.map { it.nombre })
        assertEquals(listOf("$150.0 MXN", "$35.0 MXN", "$185.0 MXN"), cart.totals())
    }

    @Test
    fun addressComesFromTheFixAndTheMapCentre() {
        // Permissions granted, GPS on and a last fix of 18.14, -94.44, so the address screen can
        // start from that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also { it.latitude = 18.14; it.longitude = -94.44 })
        val controller = Robolectric.buildActivity(TabsActivity::class.java)
        val tabs = launchTabs(controller)
        val cart = tabs.adapter!!.carritoFragment!!
        // Tapping the address field starts AddressActivity, and the test builds that screen from
        // the same intent.
        cart.requireView().findViewById<View>(R.id.direccionTV).performClick()
        val intent = shadowOf(tabs).nextStartedActivity
        assertEquals(AddressActivity::class.java.name, intent.component?.className)

        val address = Robolectric.buildActivity(AddressActivity::class.java, intent).setup()
        val screen = address.get()
        val field = screen.findViewById<TextView>(R.id.selectedAddressTV)
        waitUntil("the geocoded address") { field.text.toString() == "Calle 18.1400, -94.4400" }
        // Counts the live location requests on the GPS and network providers.
        fun requests() = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).map { shadowOf(locationManager()).getLocationRequests(it).size }
        // One request is made on each provider; a later permission result adds none, the status
        // banner stays hidden and the map's my-location layer is on.
        assertEquals(listOf(1, 1), requests())
        screen.onRequestPermissionsResult(screen.LOCATION_REQUEST_CODE, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(1, 1), requests())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.locationStatusTV).visibility)
        assertTrue(screen.myGoogleMap!!.isMyLocationEnabled)
        // OK stores the fix as both the delivery point and the current point, and the geocoded
        // line as the address, then finishes.
        screen.click(R.id.okButton)
        assertTrue(screen.isFinishing)
        assertEquals(listOf(18.14, -94.44, 18.14, -94.44), listOf(Usuario.lat, Usuario.lng, Usuario.currentLat, Usuario.currentLng))
        assertEquals("Calle 18.1400, -94.4400", Usuario.address)
        // Destroying the screen removes both location requests.
        address.pause().stop().destroy()
        assertEquals(listOf(0, 0), requests())

        // The cart shows the chosen address once the tabs resume.
        controller.pause().resume()
        assertEquals("Calle 18.1400, -94.4400", cart.shown(R.id.direccionTV))
    }

    @Test
    fun withoutFixTheMapUsesItsDefaultPointAndTheBannerOpensTheMissingSetting() {
        // No street is found, and this test grants no location permission.
        StreetGeocoder.found = false
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val controller = Robolectric.buildActivity(AddressActivity::class.java).setup()
        val screen = controller.get()
        val field = screen.findViewById<TextView>(R.id.selectedAddressTV)
        // The failed lookup shows this message, and the camera stays at the screen's default
        // point.
        waitUntil("the failed lookup") { field.text.toString() == "Error al calcular dirección. Intenta nuevamente" }
        val target = screen.myGoogleMap!!.cameraPosition.target
        assertEquals(listOf(18.15701104249929, -94.41582102805953), listOf(target.latitude, target.longitude))

        // With the permission missing and GPS on, the banner names the permissions and opens this
        // app's details settings.
        val banner = screen.findViewById<TextView>(R.id.locationStatusTV)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Los permisos de ubicación están desactivados. Por favor activala dando click aquí", banner.text.toString())
        screen.click(R.id.locationStatusTV)
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:xyz.selrovex.express_app", details.dataString)

        // With GPS off and still no permission, the banner names location instead and opens the
        // location settings; the resume makes the screen read the provider state again.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        controller.pause().resume()
        assertEquals("Tu ubicación está desactivada. Por favor actívala dando click aquí", banner.text.toString())
        screen.click(R.id.locationStatusTV)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun orderChecksShowTheirMessagesInTheCodesOrder() {
        val cart = launchTabs().adapter!!.carritoFragment!!
        val view = cart.requireView()
        // Each attempt clicks order, idles, and returns the latest alert text.
        fun order(): String? {
            view.findViewById<View>(R.id.orderButton).performClick()
            idle()
            return alertMessage()
        }
        // The checks run in this order and stop at the first failure: empty cart, delivery point,
        // name, address, phone length. Setting only currentLat is not enough; Usuario.lat is what
        // passes the delivery point check.
        assertEquals("Tu carrito esta vacío", order())
        Usuario.addCart(tacos, product("p-101", "Taco al pastor", 25.0), 1)
        assertEquals("Especifica la dirección de entrega", order())
        Usuario.currentLat = 18.14
        assertEquals("Especifica la dirección de entrega", order())
        Usuario.lat = 18.14
        assertEquals("Escribe tu nombre", order())
        view.findViewById<TextView>(R.id.nombreTV).text = "Ana"
        assertEquals("Esribe la dirección", order())
        view.findViewById<TextView>(R.id.direccionTV).text = "Calle 1"
        view.findViewById<TextView>(R.id.telefonoTV).text = "921123456"
        // Nine digits are refused and ten pass.
        assertEquals("Tu teléfono debe ser a 10 dígitos", order())
        view.findViewById<TextView>(R.id.telefonoTV).text = "9211234567"
        // Removing the last line brings the empty-cart message back, and the server records no
        // order under that name.
        cart.deleteTheProduct(product("p-101", "Taco al pastor", 25.0))
        view.findViewById<TextView>(R.id.direccionTV).text = "Calle 1"
        assertEquals("Tu carrito esta vacío", order())
        assertEquals(0, Backend.server.orders.count { it.getJSONObject("usuario").getString("nombre") == "Ana" })
    }

    /**
     * Sets the delivery point, a slightly different current point and the address, launches the
     * tabs through the given controller so a caller can recreate them, refreshes the cart from
     * Usuario, and fills name and phone.
     */
    private fun readyToOrder(controller: ActivityController<TabsActivity> = Robolectric.buildActivity(TabsActivity::class.java)): CarritoFragment {
        Usuario.lat = 18.14
        Usuario.lng = -94.44
        Usuario.currentLat = 18.141
        Usuario.currentLng = -94.441
        Usuario.address = "Av. Malecón 120"
        val cart = launchTabs(controller).adapter!!.carritoFragment!!
        cart.updateCarrito()
        cart.requireView().findViewById<TextView>(R.id.nombreTV).text = "Beto"
        cart.requireView().findViewById<TextView>(R.id.telefonoTV).text = "9211234567"
        return cart
    }

    @Test
    fun placedOrderIsPricedByTheServerAndEmptiesTheCart() {
        Usuario.addCart(tacos, product("p-101", "Taco al pastor", 25.0), 2)
        Usuario.addCart(pizzas, product("p-201", "Pizza margarita", 150.0), 1)
        Usuario.addCart(restaurante(3, "Mariscos La Barra"), product("p-301", "Cóctel de camarón", 130.0), 1)
        // Lines from three restaurants; the last one is removed, leaving 2×25 + 150 = 200, and two
        // restaurants at 35 each make 70, for a 270 total.
        val cart = readyToOrder()
        cart.deleteTheProduct(cart.dataSource.last())
        assertEquals(listOf("$200.0 MXN", "$70.0 MXN", "$270.0 MXN"), cart.totals())
        // The progress dialog shows until the answer arrives.
        cart.requireView().findViewById<View>(R.id.orderButton).performClick()
        val hud = ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)
        waitUntil("the order's answer") { !hud.isShowing }

        // The last order the server received carries the form's name and address.
        val order = Backend.server.orders.last()
        assertEquals("Beto", order.getJSONObject("usuario").getString("nombre"))
        assertEquals("Av. Malecón 120", order.getJSONObject("usuario").getString("direccion"))
        assertEquals(listOf(1, 2, 3), (0 until 3).map { order.getJSONArray("pedidos").getJSONObject(it).getInt("idr") })
        // The success alert, under the app title, gives the order number, equal to the count of
        // orders received, and the total; the carts then empty, the form clears and all totals
        // read zero.
        assertEquals("Express App", shadowOf(latestAlert()).title)
        assertEquals("Orden #${Backend.server.orders.size} recibida. Total: $270.0 MXN", alertMessage())
        assertTrue(Usuario.carts.isEmpty())
        assertEquals(listOf("", "", ""), listOf(R.id.nombreTV, R.id.direccionTV, R.id.telefonoTV).map { cart.shown(it) })
        assertEquals(listOf("$0.0 MXN", "$0.0 MXN", "$0.0 MXN"), cart.totals())

        // Ordering and then recreating the tabs: the late answer still empties Usuario.carts.
        Usuario.addCart(tacos, product("p-101", "Taco al pastor", 25.0), 1)
        val controller = Robolectric.buildActivity(TabsActivity::class.java)
        readyToOrder(controller).requireView().findViewById<View>(R.id.orderButton).performClick()
        controller.recreate()
        waitUntil("the answer after the screen turned") { Usuario.carts.isEmpty() }
    }

    @Test
    fun refusedOrderShowsTheServerMessageAndKeepsTheCart() {
        // The server refuses a product id it does not know: its message shows as an alert, and the
        // cart keeps its single line and the form its name.
        Usuario.addCart(tacos, product("p-999", "Fantasma", 10.0), 1)
        val cart = readyToOrder()
        cart.requireView().findViewById<View>(R.id.orderButton).performClick()
        waitUntil("the refusal") { alertMessage()?.startsWith("No existe") == true }
        assertEquals("No existe el producto p-999 en Tacos El Puerto", alertMessage())
        assertEquals(1, Usuario.carts.size)
        assertEquals("Beto", cart.shown(R.id.nombreTV))

        // A refusal that arrives after a recreate still closes the progress dialog and leaves the
        // cart as it was.
        val controller = Robolectric.buildActivity(TabsActivity::class.java)
        readyToOrder(controller).requireView().findViewById<View>(R.id.orderButton).performClick()
        val hud = ShadowDialog.getLatestDialog()
        controller.recreate()
        waitUntil("the refusal after the screen turned") { !hud.isShowing }
        assertEquals(1, Usuario.carts.size)
    }

    @Test
    fun cartsKeepOneCartPerRestaurantAndReplaceQuantities() {
        // Carts keep the order of first addition, one per restaurant matched by id, so a new
        // restaurante(1, ...) object joins the first cart; adding a product already there replaces
        // its quantity, giving 5 and not 7.
        val gringa = product("p-102", "Gringa", 45.0)
        Usuario.addCart(tacos, gringa, 2)
        Usuario.addCart(tacos, product("p-101", "Taco al pastor", 25.0), 1)
        Usuario.addCart(pizzas, product("p-201", "Pizza margarita", 150.0), 1)
        Usuario.addCart(restaurante(1, "Tacos El Puerto"), product("p-102", "Gringa", 45.0), 5)
        assertEquals(listOf(1, 2), Usuario.carts.map { it.restaurant.id })
        assertEquals(5, Usuario.getCuantity(tacos, gringa))
        // getCuantity is 0 for a product that is not in that restaurant's cart, and addComment on
        // such a pair stores nothing.
        assertEquals(0, Usuario.getCuantity(pizzas, gringa))

        Usuario.addComment(pizzas, gringa, "no está en esta")
        assertEquals("", Usuario.getComment(pizzas, gringa))
        // A quantity of 0 removes the product from its cart.
        Usuario.addCart(tacos, gringa, 0)
        assertEquals(listOf("p-101"), Usuario.carts[0].products.map { it.uniqueid })
        assertEquals(0, Usuario.getCuantity(tacos, gringa))
    }
}
