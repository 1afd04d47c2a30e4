/*
 * Lets the user pick a delivery address by panning a map: whenever the camera stops moving, the
 * point under its center is reverse-geocoded on a background task and the result is written into
 * the editable address field. The device position comes from GPS and network listeners, which
 * start once location permission is granted. The first real fix, or a last-known location, centers
 * the map once. On confirm, the typed address, the device fix and the camera target are copied
 * into the shared Usuario fields and the activity finishes. A status label appears when location
 * services or permissions are off, and tapping it opens the matching system settings screen.
 */
package xyz.selrovex.express_app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.vallen.almacen.BaseActivity
import xyz.selrovex.express_app.Models.Usuario
import java.util.Locale

class AddressActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady, so it stays null until the map is ready and every use goes through
     * safe calls.
     */
    var myGoogleMap: GoogleMap? = null
    var locationManager: LocationManager? = null
    /**
     * Latest device fix, filled from last-known locations or listener callbacks. It is separate
     * from the camera target, which is what the address text describes.
     */
    var myLocation: Location? = null
    /**
     * Once true, centerMap does nothing, so later location updates don't pull the camera away from
     * where the user has panned.
     */
    var mapHasBeenCentered: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        var myTrace = FirebasePerformance.startTrace("onCreateAddress")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_address)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        loadVars()
        loadViews()
        loadListeners()
        myTrace.stop()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the activity returns, for example from the settings screens opened by
        // locationClicked, so the status label reflects changes made there.
        checkLocation()
    }

    fun loadListeners() {
        val okButton = findViewById<Button>(R.id.okButton)
        okButton?.setOnClickListener {
            var finalAddress = findViewById<EditText>(R.id.selectedAddressTV)
            // Saves whatever the field holds: a user edit, the geocoded line, or the placeholder
            // or error text. With no fix, lat and lng are stored as 0.0, and currentLat/currentLng
            // keep the chosen map center, which can differ from the device position.
            Usuario.address = finalAddress?.text.toString()
            Usuario.lat = myLocation?.latitude ?: 0.0
            Usuario.lng = myLocation?.longitude ?: 0.0

            Usuario.currentLat = myGoogleMap?.cameraPosition?.target?.latitude ?: 0.0
            Usuario.currentLng = myGoogleMap?.cameraPosition?.target?.longitude ?: 0.0
            finish()
        }
        val sorryTV = findViewById<TextView>(R.id.locationStatusTV)
        sorryTV?.setOnClickListener {
            locationClicked()
        }
    }

    fun loadVars(){}
    fun loadViews(){}



    override fun onMapReady(googleMap: GoogleMap?) {
        myGoogleMap = googleMap
        // When permission is already granted, this starts location updates before centerMap runs,
        // so centerMap can use a last-known location at once; otherwise it shows the default until
        // a listener fires.
        checkLocationPermissions()
        loadMapListeners()
        centerMap()
    }

    fun centerMap() {
        if (!mapHasBeenCentered) {
            // Asks for permission only when neither fine nor coarse location is granted.
            if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
            }
            // Tries the GPS last-known location first, then network. Both lookups give null while
            // startLocationManager hasn't created locationManager.
            if (myLocation == null) {
                myLocation = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
            if (myLocation == null) {
                myLocation = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            // Only a real location sets mapHasBeenCentered. The default position leaves it false,
            // so the first later fix from a listener still recenters the map. Both branches use
            // zoom 14.
            myLocation?.let {
                mapHasBeenCentered = true
                val myLatLng = LatLng(it.latitude, it.longitude)
                myGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 14f))
            } ?: run {
                // No known location yet: show a fixed default position
                val defaultLocation = LatLng(18.15701104249929, -94.41582102805953)
                myGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 14f))
            }

        }
    }


    /**
     * Turns target into one address line off the main thread and writes it to the address field.
     * For a null target, an empty result or an exception (which is recorded to Crashlytics), the
     * result is null and the field shows the retry message instead.
     */
    fun calculateAddressAsync(target: LatLng?) {
        object : AsyncTask<Void, Void, String?>() {
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)

                this@AddressActivity.runOnUiThread {
                    val finalAddressTV = findViewById<EditText>(R.id.selectedAddressTV)
                    finalAddressTV.setText(result
                            ?: "Error al calcular dirección. Intenta nuevamente")
                }
            }

            override fun doInBackground(vararg params: Void?): String? {
                try {
                    // Starts empty, so a null target falls through to a null result.
                    var addressList: List<Address> = mutableListOf()

                    target?.let {
                        val geocoder = Geocoder(this@AddressActivity, Locale.getDefault())
                        // Asks for at most one match, and only the first address line of that
                        // match is kept.
                        addressList = geocoder.getFromLocation(it.latitude, it.longitude, 1)
                    }

                    var addressForMoving: String? = null
                    if (addressList.size > 0) {
                        addressForMoving = addressList[0].getAddressLine(0)
                    }

                    return addressForMoving
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    return null
                }

            }
        }.execute()
    }

    fun loadMapListeners() {
        // Fires after every pan or zoom settles, including the moves made by centerMap, so the
        // initial centering also fills the address field.
        myGoogleMap?.setOnCameraIdleListener {
            val finalAddressTV = findViewById<EditText>(R.id.selectedAddressTV)
            finalAddressTV.setText("Calculando dirección")
            calculateAddressAsync(myGoogleMap?.cameraPosition?.target)

        }
    }

    fun showUserLocation() {
        checkLocationPermissions()
    }

    // One listener per provider, so a second request replaces the first, and onDestroy removes
    // both.
    val gpsListener = locationListener()
    val networkListener = locationListener()

    /**
     * Each call builds a new listener. Every fix replaces myLocation and calls centerMap, which
     * moves the camera only until the first real centering.
     */
    fun locationListener() = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            myLocation = location
            centerMap()
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String?) {}

        override fun onProviderDisabled(provider: String?) {}

    }

    fun startLocationManager() {
        // The manager is assigned before the permission check, so centerMap's last-known lookups
        // have a manager even when updates aren't requested. Updates are asked for every 1000 ms
        // with no minimum distance.
        locationManager = getSystemService(LOCATION_SERVICE) as? LocationManager
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED) {
            return
        }

        locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0F, gpsListener)
        locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0F, networkListener)
    }

    /**
     * Permission names, the grant value and the request code shared by every permission request
     * here and matched in onRequestPermissionsResult.
     */
    var ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
    var ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    var PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED
    var LOCATION_REQUEST_CODE = 2000
    fun checkLocationPermissions() {
        if (ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            myGoogleMap?.isMyLocationEnabled = true
            startLocationManager()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, which is coarse location given the order used in
        // the requests here. On a grant, the permission check runs again to enable the my-location
        // layer and start updates.
        if (requestCode == LOCATION_REQUEST_CODE && grantResults.size > 0 && grantResults[0] == PERMISSION_GRANTED) {
            showUserLocation()
        }
    }

    /**
     * Three states: the GPS provider off shows the location-off message, the provider on without
     * permission shows the permission message, and both fine hides the label.
     */
    fun checkLocation() {
        if (isGPSEnabled(this)) {
            if (isLocationPermissionsEnabled(this)) {
                val locationTV = findViewById<TextView>(R.id.locationStatusTV)
                locationTV.visibility = View.GONE
            } else {
                val locationTV = findViewById<TextView>(R.id.locationStatusTV)
                locationTV.visibility = View.VISIBLE
                locationTV.setText("Los permisos de ubicación están desactivados. Por favor activala dando click aquí")
            }
        } else {
            val locationTV = findViewById<TextView>(R.id.locationStatusTV)
            locationTV.visibility = View.VISIBLE
            locationTV.setText("Tu ubicación está desactivada. Por favor actívala dando click aquí")
        }
    }

    /**
     * Follows the same decision as checkLocation but acts on it: it opens system location settings
     * when GPS is off, the app's details page when permission is missing, and otherwise just
     * refreshes the label.
     */
    fun locationClicked() {
        if (isGPSEnabled(this)) {
            if (isLocationPermissionsEnabled(this)) {
                checkLocation()
            } else {
                openAppSettings()
            }
        } else {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    /**
     * Only the GPS provider counts. When no LocationManager can be obtained, because of a null
     * context or the wrong type, it reports enabled.
     */
    fun isGPSEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        return if (manager != null) {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } else {
            true
        }
    }

    private val COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
    private val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    /**
     * True when either coarse or fine location is granted, and also when context is null.
     */
    fun isLocationPermissionsEnabled(context: Context?): Boolean {
        if (context != null) {
            if (ActivityCompat.checkSelfPermission(context, COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return true
            } else if (ActivityCompat.checkSelfPermission(context, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        } else {
            return true
        }
        return false
    }

    fun openAppSettings() {
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The "package:" URI points the settings screen at this app's own details page. A
            // failure to launch it is only recorded.
            intent.data = Uri.parse("package:" + packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(intent)
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Removing both listeners stops callbacks into the destroyed activity. A null manager means
     * updates were never requested.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationManager?.removeUpdates(gpsListener)
        locationManager?.removeUpdates(networkListener)
        locationManager = null
    }
}
