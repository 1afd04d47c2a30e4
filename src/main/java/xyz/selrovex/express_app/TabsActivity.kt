/*
 * Hosts the main four-tab screen: a ViewPager fed by TabsAdapter and a TabLayout whose tabs get
 * custom icon-and-title views. onCreate must build and link the pager before configureTab runs,
 * since the tabs exist only after that link. The selection listener turns the chosen icon red and
 * the left one yellow. Each tab selection and each resume refreshes the cart through the adapter's
 * field. Startup also fetches Remote Config and shows a toast with the outcome.
 */
package xyz.selrovex.express_app

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.vallen.almacen.BaseActivity
import xyz.selrovex.express_app.Utility.LogUtility

class TabsActivity : BaseActivity() {

    // Data
    fun loadVars(){

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)

        loadVars()
        loadViews()

        // Tab 0 starts red because it is the page shown first. The others start yellow, and the
        // listener keeps the colours in step as the selection moves.
        configureTab(R.drawable.icon_inicio, R.color.colorRedExpress, 0, "Inicio")
        configureTab(R.drawable.icon_directorio, R.color.colorYellowExpress, 1, "Directorio")
        configureTab(R.drawable.icon_carrito, R.color.colorYellowExpress, 2, "Carrito")
        configureTab(R.drawable.icon_contact, R.color.colorYellowExpress, 3, "Perfil")

        loadListeners()
        checkPushToken()
        readRemoteConfig()
    }

    override fun onResume() {
        super.onResume()
        // Either the adapter or the cart fragment can still be null here, and the safe calls then
        // skip the refresh.
        adapter?.carritoFragment?.updateCarrito()
    }


    var adapter : TabsAdapter? = null

    fun loadViews(){


        adapter = TabsAdapter(supportFragmentManager)
        val tabsPager = findViewById<ViewPager>(R.id.tabsViewPager)
        if (tabsPager != null) {
            tabsPager.adapter = adapter
        }
        if (tabsPager != null) {
            // With four pages, a limit of 4 keeps every page alive, so off-screen fragments are
            // not destroyed while swiping.
            tabsPager.offscreenPageLimit = 4
        }
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        if (tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page, which is why configureTab must
            // run after loadViews.
            tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.tabsViewPager))
        }
    }

    fun loadListeners(){

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab?> {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Only tabs given a custom view by configureTab have a tabImage to recolour.
                    val icon_unselected = tab?.customView?.findViewById<ImageView>(R.id.tabImage)
                    if (icon_unselected != null) {
                        icon_unselected.setColorFilter(ContextCompat.getColor(this@TabsActivity, R.color.colorYellowExpress))
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val icon_selected = tab?.customView?.findViewById<ImageView>(R.id.tabImage)
                    if (icon_selected != null) {
                        icon_selected.setColorFilter(ContextCompat.getColor(this@TabsActivity, R.color.colorRedExpress))
                    }
                    // The refresh runs whenever any tab is selected, not only the cart tab.
                    adapter?.carritoFragment?.updateCarrito()
                }
            })
        }
    }

    fun configureTab(icon: Int, color: Int, position: Int, title: String){

        // The view is inflated without a parent; the TabLayout lays it out once it becomes the
        // tab's custom view.
        val view : View? = View.inflate(this, R.layout.tab_layout, null)

        view?.findViewById<ImageView>(R.id.tabImage)?.setImageResource(icon)
        view?.findViewById<TextView>(R.id.tabTitle)?.text = title
        view?.findViewById<ImageView>(R.id.tabImage)?.setColorFilter(ContextCompat.getColor(this, color))
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // getTabAt returns null for a position with no tab, and the built view is then simply
        // dropped.
        tabLayout?.getTabAt(position)?.customView = view
    }

    fun readRemoteConfig(){

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // The result is true when newly fetched values were activated and false when
                    // the active values were already current.
                    val updated = task.result
                    Log.d("App", "Config params updated: $updated")
                    Toast.makeText(this, "Fetch and activate succeeded", Toast.LENGTH_SHORT).show()
                    // The value is only logged.
                    val app_test = firebaseRemoteConfig.getString("app_test")
                    LogUtility.logMessage("app_test: $app_test")
                } else {
                    Toast.makeText(this, "Fetch failed", Toast.LENGTH_SHORT).show()
                }
            }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
