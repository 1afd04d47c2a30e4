/*
 * Shows a Google map with a KML layer from a raw resource on top and the camera placed at fixed
 * coordinates. onActivityCreated finds the nested SupportMapFragment and asks for the map
 * asynchronously. onMapReady then keeps the map, adds the layer and moves the camera.
 */
package xyz.selrovex.express_app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.perf.FirebasePerformance
import com.google.maps.android.data.kml.KmlLayer

class HomeFragment : Fragment(), OnMapReadyCallback {

    /**
     * Stays null until onMapReady delivers the map.
     */
    var myGoogleMap: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val onCreateViewHomeTrace = FirebasePerformance.startTrace("onCreateViewHome")

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        onCreateViewHomeTrace.stop()

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast expects the child with this id in the inflated layout to be a
        // SupportMapFragment; otherwise it throws.
        val fragment = childFragmentManager.findFragmentById(R.id.myGoogleMap) as SupportMapFragment
        fragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        myGoogleMap = googleMap

        // The layer is built with the hosting activity as context, so this relies on the fragment
        // still being attached when the map becomes ready.
        val mapLayer = KmlLayer(myGoogleMap, R.raw.coatzacoalcos, activity as Context)
        mapLayer.addLayerToMap()

        // moveCamera jumps straight to the point at zoom 13 without animating.
        myGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(18.142372, -94.449215), 13.0f));
    }
}
