/*
 * Exercises the browsing screens under Robolectric with a signed-in user: the tab bar, the home
 * tab with its slider and featured list, the restaurant directory, a restaurant's menu, the
 * product screen and the map fragment. Lists are read through RecyclerView rows found by adapter
 * position, and navigation through the next activity that the shadow records. The tapped rows set
 * Usuario.restaurante and Usuario.product, which the next screen reads. Answers come from Backend;
 * the address is switched with the express.baseURL system property and a new NetworkManager. Loads
 * are awaited with waitUntil, and some tests destroy the screen during a request to check that the
 * late answer still fills the list.
 */
package xyz.selrovex.express_app

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.smarteist.autoimageslider.SliderView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager

/** Tabs, home, directory, restaurant menu, product and the city map. */
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {

    @Before
    fun setUp() {
        freshState()
        signedIn()
    }

    /**
     * Returns the row view bound at that adapter position; the !! fails the test if that row has
     * not been laid out.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Null when the activity started nothing, otherwise the class name of the screen it started
     * next; reading it takes that intent off the shadow's queue, so a later call sees only later
     * starts.
     */
    private fun startedClass(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun tabsColourTheSelectedOneAndRefreshTheCart() {
        // The controller is kept so the test can pause, resume and recreate this same tabs screen.
        val controller = Robolectric.buildActivity(TabsActivity::class.java)
        val tabs = launchTabs(controller)
        val layout = tabs.findViewById<TabLayout>(R.id.tabLayout)
        val custom = (0 until layout.tabCount).map { layout.getTabAt(it)!!.customView!! }
        assertEquals(listOf("Inicio", "Directorio", "Carrito", "Perfil"), custom.map { it.findViewById<TextView>(R.id.tabTitle).text.toString() })
        custom.forEach { assertNotNull(it.findViewById<ImageView>(R.id.tabImage).drawable) }
        // The selected tab's icon is tinted red and the others yellow, both with SRC_ATOP;
        // PorterDuffColorFilter compares by colour and mode, so whole lists of filters can be
        // compared directly.
        val red = PorterDuffColorFilter(ContextCompat.getColor(tabs, R.color.colorRedExpress), PorterDuff.Mode.SRC_ATOP)
        val yellow = PorterDuffColorFilter(ContextCompat.getColor(tabs, R.color.colorYellowExpress), PorterDuff.Mode.SRC_ATOP)
        fun colours() = custom.map { it.findViewById<ImageView>(R.id.tabImage).colorFilter }
        assertEquals(listOf(red, yellow, yellow, yellow), colours())
        // Launching the tabs leaves this text as the latest toast.
        assertEquals("Fetch and activate succeeded", ShadowToast.getTextOfLatestToast())

        val cart = tabs.adapter!!.carritoFragment!!
        // Selecting the cart tab refreshes the cart: one line added before the selection shows as
        // one row, and the red tint moves to position 2.
        Usuario.addCart(restaurante(1, "Tacos El Puerto"), product("p-102", "Gringa", 45.0), 2)
        layout.getTabAt(2)!!.select()
        idle()
        assertEquals(listOf(yellow, yellow, red, yellow), colours())
        assertEquals(1, cart.adapter!!.itemCount)

        // A pause and resume also refreshes it, so the second restaurant's line makes two rows.
        Usuario.addCart(restaurante(2, "Pizzería Golfo"), product("p-201", "Pizza margarita", 150.0), 1)
        controller.pause().resume()
        assertEquals(2, cart.adapter!!.itemCount)

        // After recreate, the new activity's adapter holds a new cart fragment, read through
        // controller.get(), and that fragment picks up a third line on resume.
        controller.recreate()
        idle()
        Usuario.addCart(restaurante(3, "Mariscos La Barra"), product("p-301", "Cóctel de camarón", 130.0), 1)
        controller.pause().resume()
        assertEquals(3, controller.get().adapter!!.carritoFragment!!.adapter!!.itemCount)
    }

    @Test
    fun homeShowsSlidersAndFeaturedAndOpensThem() {
        val controller = Robolectric.buildActivity(TabsActivity::class.java)
        val tabs = launchTabs(controller)
        val home = tabs.adapter!!.homeFragment!!
        val view = home.requireView()
        val pager = view.findViewById<SliderView>(R.id.imageSlider).getChildAt(0) as ViewPager
        // On start the slider has four pages and the featured list two restaurants, each row
        // showing name, category and delivery text.
        assertEquals(4, pager.adapter!!.count)
        assertTrue(pager.childCount > 0)
        val featured = view.findViewById<RecyclerView>(R.id.featuredRecyclerView)
        assertEquals(2, featured.adapter!!.itemCount)
        assertEquals(listOf("Tacos El Puerto", "Mexicana", "Entrega en 30 min"), texts(featured.row(0)))

        // Tapping a featured row stores that restaurant in Usuario.restaurante before its menu
        // opens.
        featured.row(1).performClick()
        assertEquals(RestaurantActivity::class.java.name, startedClass(tabs))
        assertEquals("Mariscos La Barra", Usuario.restaurante.nombre)

        val slider = home.myAdapter!!
        // Each tap binds a new holder to the position and clicks it: page 0 starts nothing, page 1
        // starts an ACTION_VIEW intent for a link, page 2 an intent carrying a link, and page 3
        // opens the menu of restaurant 3.
        fun tap(position: Int) {
            val holder = slider.onCreateViewHolder(pager)
            slider.onBindViewHolder(holder, position)
            holder.itemView.performClick()
        }
        tap(0)
        assertNull(shadowOf(tabs).nextStartedActivity)
        tap(1)
        assertEquals(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://promo.example/express")).toUri(0), shadowOf(tabs).nextStartedActivity.toUri(0))
        tap(2)
        assertEquals("https://social.example/express", shadowOf(tabs).nextStartedActivity.dataString)
        tap(3)
        assertEquals(RestaurantActivity::class.java.name, startedClass(tabs))
        assertEquals(3, Usuario.restaurante.id)

        // With both lists emptied, a pull shows the progress bar, reloads 4 sliders and 2
        // featured, and ends with the bar gone and the refresh indicator off.
        home.dataSourceSliders.clear()
        home.dataSourceFeatured.clear()
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.featuredSwipeRefresh)
        swipe.pull()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.featuredProgressBar).visibility)
        waitUntil("the home tab to reload") { home.dataSourceSliders.size == 4 && home.dataSourceFeatured.size == 2 && !swipe.isRefreshing }
        assertEquals(View.GONE, view.findViewById<View>(R.id.featuredProgressBar).visibility)

        // The screen is destroyed while a reload is under way; the answer still refills the
        // featured list afterwards.
        home.dataSourceFeatured.clear()
        swipe.pull()
        controller.pause().stop().destroy()
        waitUntil("the answer after leaving") { home.dataSourceFeatured.size == 2 }
    }

    @Test
    fun directoryLoadsRefreshesOpensAndKeepsItsListOnError() {
        val controller = Robolectric.buildActivity(TabsActivity::class.java)
        val tabs = launchTabs(controller)
        val directory = tabs.adapter!!.directoryFragment!!
        // Loading shows exactly one ProgressDialog, already dismissed once the tabs are up, and
        // the directory then lists three restaurants.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>()
        assertEquals(1, progress.size)
        assertFalse(progress[0].isShowing)
        val list = directory.requireView().findViewById<RecyclerView>(R.id.recyclerViewRestaurantes)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("Pizzería Golfo", "Italiana", "Entrega en 45 min"), texts(list.row(1)))
        // Tapping row 1 selects the restaurant with id 2.
        list.row(1).performClick()
        assertEquals(RestaurantActivity::class.java.name, startedClass(tabs))
        assertEquals(2, Usuario.restaurante.id)

        val swipe = directory.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutRest)
        directory.dataSource.clear()
        // A successful refresh reports the count in a snackbar: three rows give "3 restaurantes".
        swipe.pull()
        waitUntil("the directory to reload") { directory.dataSource.size == 3 && !swipe.isRefreshing }
        assertEquals("3 restaurantes", tabs.snackbar())

        // The base address is switched to one where the request fails. The manager is rebuilt
        // after the property is set, and its listener points back at the fragment so the failure
        // reaches it. The failure shows the connection snackbar and leaves the three rows in
        // place.
        System.setProperty("express.baseURL", "http://127.0.0.1:1")
        directory.networkManager = NetworkManager(tabs).also { it.listener = directory }
        swipe.pull()
        waitUntil("the refresh to fail") { !swipe.isRefreshing }
        assertEquals("Revisa tu conexión a Internet", tabs.snackbar())
        assertEquals(3, list.adapter!!.itemCount)

        // Backend.use() restores the backend's address before the next manager is built; the
        // directory is then destroyed mid-load and the answer still fills dataSource.
        Backend.use()
        directory.networkManager = NetworkManager(tabs).also { it.listener = directory }
        directory.dataSource.clear()
        swipe.pull()
        controller.pause().stop().destroy()
        waitUntil("the answer after leaving") { directory.dataSource.size == 3 }
    }

    @Test
    fun answerValuesOfAnotherTypeReadAsEmpty() {
        val tabs = launchTabs()
        val directory = tabs.adapter!!.directoryFragment!!
        val swipe = directory.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutRest)
        // Ordered so that each count differs from the list that the one before leaves.
        for ((data, rows) in listOf("\"\"" to 0, "{\"Negocios\":[\"cerrado\"]}" to 1, "{\"Negocios\":\"\"}" to 0)) {
            // Each pass serves the given body as the answer, with code "0000", the server's
            // message and the Data under test.
            System.setProperty("express.baseURL", answering("{\"Code\":\"0000\",\"Message\":\"Sin restaurantes\",\"Data\":$data}"))
            directory.networkManager = NetworkManager(tabs).also { it.listener = directory }
            swipe.pull()
            waitUntil("the answer") { !swipe.isRefreshing }
            // A snackbar already showing is dismissed first, so the new one comes a moment later.
            waitUntil("the server's message") { tabs.snackbar() == "Sin restaurantes" }
            // Data as an empty string, or Negocios as a string, reads as an empty list and gives 0
            // rows; an array holding one string still gives 1 row, so each element counts whatever
            // its type.
            assertEquals(rows, directory.dataSource.size)
        }
    }

    @Test
    fun restaurantMenuShowsItsProductsOnly() {
        // The restaurant is chosen by setting Usuario.restaurante before the menu screen starts,
        // as a tap in the directory would.
        Usuario.restaurante = restaurante(2, "Pizzería Golfo").also { it.categoria = "Italiana"; it.servdom = "Entrega en 45 min" }
        val screen = Robolectric.buildActivity(RestaurantActivity::class.java).setup().get()
        val menu = screen.findViewById<RecyclerView>(R.id.menuRecyclerView)
        waitUntil("the menu") { menu.adapter!!.itemCount > 0 }
        // The header shows the stored restaurant's name, category and delivery text; the list
        // holds only restaurant 2's three products, and a row prints its price as "$<price> MXN",
        // so 170.0 gives "$170.0 MXN".
        assertEquals(listOf("Pizzería Golfo", "Italiana", "Entrega en 45 min"), listOf(R.id.restFirstTitle, R.id.restSecondTitle, R.id.restThirdTitle).map { screen.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("Pizza margarita", "Pizza pepperoni", "Lasaña"), screen.dataSource.map { it.nombre })
        assertEquals(listOf("Pizza pepperoni", "$170.0 MXN"), texts(menu.row(1)))

        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.menuSwipeRefreshLayout)
        // Clearing and pulling reloads the same three products.
        screen.dataSource.clear()
        swipe.pull()
        waitUntil("the menu to reload") { screen.dataSource.size == 3 && !swipe.isRefreshing }

        // Tapping row 1 stores product "p-202" before the product screen opens, and the left
        // navigation view closes the menu.
        menu.row(1).performClick()
        assertEquals(ProductActivity::class.java.name, startedClass(screen))
        assertEquals("p-202", Usuario.product.uniqueid)
        screen.click(R.id.leftNavView)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun restaurantMenuFailuresKeepTheScreenUsable() {
        // For the unknown id 99 the progress dialog closes, the server's message shows as a
        // snackbar and the list stays empty.
        Usuario.restaurante = restaurante(99, "Cerrado")
        val screen = Robolectric.buildActivity(RestaurantActivity::class.java).setup().get()
        waitUntil("the answer") { screen.progressDialog?.isShowing == false }
        assertEquals("No existe el restaurante 99", screen.snackbar())
        assertEquals(0, screen.dataSource.size)

        // With the failing address the connection message shows as an alert on this screen, not as
        // a snackbar as in the directory.
        System.setProperty("express.baseURL", "http://127.0.0.1:1")
        Usuario.restaurante = restaurante(2, "Pizzería Golfo")
        val offline = Robolectric.buildActivity(RestaurantActivity::class.java).setup().get()
        waitUntil("the failure") { offline.progressDialog?.isShowing == false }
        assertEquals("Revisa tu conexión a Internet", alertMessage())
    }

    @Test
    fun productCountGoesToTheCartWithItsComment() {
        Usuario.restaurante = restaurante(1, "Tacos El Puerto")
        Usuario.product = product("p-102", "Gringa", 45.0).also { it.desc = "Tortilla de harina con queso y pastor" }
        val controller = Robolectric.buildActivity(ProductActivity::class.java).setup()
        val screen = controller.get()
        fun amount() = screen.findViewById<TextView>(R.id.amountProductsTV).text.toString()
        fun addVisible() = screen.findViewById<Button>(R.id.addToCart).visibility == View.VISIBLE
        // The header shows the product's name, its description and the price line.
        assertEquals(listOf("Gringa", "Tortilla de harina con queso y pastor", "Precio: $45.0 MXN"), listOf(R.id.restFirstTitle, R.id.restSecondTitle, R.id.restThirdTitle).map { screen.findViewById<TextView>(it).text.toString() })
        // The count starts at "0" with the add button visible.
        assertEquals("0", amount())
        assertTrue(addVisible())

        // The add button sets the count to 1 and hides itself, and plus adds one more; three minus
        // presses from 2 stop at 0 without going below, and the add button shows again.
        screen.click(R.id.addToCart)
        assertEquals("1", amount())
        assertFalse(addVisible())
        screen.click(R.id.addProductView)
        assertEquals("2", amount())
        repeat(3) { screen.click(R.id.removeProductView) }
        assertEquals("0", amount())
        assertTrue(addVisible())
        // Three plus presses and finish put 3 of the product in the cart and report it in a
        // snackbar.
        repeat(3) { screen.click(R.id.addProductView) }
        screen.click(R.id.finishButton)
        assertEquals("Agregaste a carrito: (3) Gringa", screen.snackbar())
        assertEquals(3, Usuario.getCuantity(Usuario.restaurante, Usuario.product))

        // The typed comment is in the cart by the time the screen is destroyed, with no button
        // pressed.
        screen.type(R.id.commentsTV, "Sin cebolla")
        controller.pause().stop().destroy()
        assertEquals("Sin cebolla", Usuario.getComment(Usuario.restaurante, Usuario.product))

        // A new product screen takes the quantity and comment back from the cart and keeps the add
        // button hidden while the count is 3.
        val again = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        assertEquals("3", again.findViewById<TextView>(R.id.amountProductsTV).text.toString())
        assertEquals("Sin cebolla", again.findViewById<TextView>(R.id.commentsTV).text.toString())
        assertEquals(View.GONE, again.findViewById<Button>(R.id.addToCart).visibility)
    }

    @Test
    fun cityMapShowsTheKmlLayerAtItsPoint() {
        // The fragment is hosted in a login activity and added straight to its content;
        // TabsAdapter's item 4, one past the four tabs, is a HomeFragment.
        val host = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val map = TabsAdapter(host.supportFragmentManager).getItem(4) as HomeFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commitNow()
        // Once the map is ready, the camera centre is checked to within 1e-9 degrees along with
        // zoom 13, and the single text view lists the KML point.
        waitUntil("the map") { map.myGoogleMap != null }
        val camera = map.myGoogleMap!!.cameraPosition
        assertEquals(18.142372, camera.target.latitude, 1e-9)
        assertEquals(-94.449215, camera.target.longitude, 1e-9)
        assertEquals(13f, camera.zoom)
        assertTrue(texts(map.requireView()).single().contains("• Coatzacoalcos (18.142372, -94.449215)"))
    }
}
