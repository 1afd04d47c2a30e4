/*
 * Shows an auto-cycling image slider above a vertical list of featured restaurants, both filled
 * from network requests. onActivityCreated builds the two adapters over this fragment's own lists,
 * wires pull-to-refresh, then starts getSliders and getFeatured at once. Each successful response
 * with Code "0000" clears and refills its list in place and tells its adapter to redraw; any other
 * code shows the server message in a snackbar. Tapping a featured row or a business slider puts
 * the restaurant in Usuario.restaurante and then opens RestaurantActivity, so that shared field
 * carries the choice between screens.
 */
package xyz.selrovex.express_app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView
import com.vallen.almacen.BaseFragment

import java.util.ArrayList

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

class HomeFragmentV2 : BaseFragment() {


    /**
     * Created in loadViews; the network callbacks reach it with ?., so a response that came before
     * it existed would fill the list without any redraw.
     */
    var myAdapter: MySliderAdapter? = null
    var myRestaurantsAdapter: RestaurantsAdapter? = null

    /**
     * The same list object is handed to MySliderAdapter and later refilled by getSliders, so the
     * adapter and the fragment always share one instance.
     */
    var dataSourceSliders : ArrayList<SliderItem> = ArrayList<SliderItem>()
    var dataSourceFeatured : ArrayList<Restaurante> = ArrayList<Restaurante>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_v2, container, false)
    }

    /**
     * Views and listeners are set up before the two requests so both adapters exist when responses
     * arrive; the two requests have no order between them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadVars()
        loadViews()
        loadListeners()

        getSliders()
        getFeatured()

    }

    fun loadViews() {


        myAdapter = MySliderAdapter(activity, dataSourceSliders)

        // The view is looked up again on each line; ?. skips the call if the layout lacks
        // imageSlider, while myAdapter!! cannot fail because it was just assigned.
        requireView().findViewById<SliderView>(R.id.imageSlider)?.setSliderAdapter(myAdapter!!)
        requireView().findViewById<SliderView>(R.id.imageSlider)?.startAutoCycle()
        requireView().findViewById<SliderView>(R.id.imageSlider)?.setIndicatorAnimation(IndicatorAnimationType.COLOR)
        requireView().findViewById<SliderView>(R.id.imageSlider)?.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)

        // Normal sliders do nothing on tap, url and social ones open slider.url with ACTION_VIEW,
        // and business ones hand their restaurant over through Usuario.restaurante.
        myAdapter?.listener = object: SliderListener {
            override fun sliderClicked(slider: SliderItem) {

                LogUtility.logMessage("Slider: " + slider.type)

                val url = slider.url
                when (slider.type) {
                    SliderType.normal -> {}
                    SliderType.url -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    }
                    SliderType.social -> {

                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    }
                    SliderType.business -> {

                        // Must be assigned before startActivity so the shared field already holds
                        // this restaurant when RestaurantActivity is created.
                        Usuario.restaurante = slider.restaurante
                        val intent = Intent(activity as Context, RestaurantActivity::class.java)
                        startActivity(intent)

                    }
                }

            }

        }
        myRestaurantsAdapter = RestaurantsAdapter(activity, dataSourceFeatured)

        requireView().findViewById<RecyclerView>(R.id.featuredRecyclerView)?.adapter = myRestaurantsAdapter

        // Vertical, non-reversed layout, so featured items appear top to bottom in response order.
        requireView().findViewById<RecyclerView>(R.id.featuredRecyclerView)?.layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        myRestaurantsAdapter?.listener = object: RestaurantsListener {
            override fun restaurantClicked(restaurante: Restaurante) {

                Usuario.restaurante = restaurante
                val intent = Intent(activity as Context, RestaurantActivity::class.java)
                startActivity(intent)

            }

        }

    }

    fun loadVars() {

    }

    fun loadListeners() {

        // Shows the progress bar and reruns both requests; only getFeatured's callbacks stop the
        // refresh spinner and hide the bar again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.featuredSwipeRefresh)?.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requireView().findViewById<ProgressBar>(R.id.featuredProgressBar)?.visibility = View.VISIBLE
                getSliders()
                getFeatured()
            }

        })

    }

    // Featured
    fun getFeatured() {

        // A fresh NetworkManager per request, with the listener attached before getFeatured is
        // called so the callback is in place for the reply.
        var myNetworkManager = NetworkManager(activity)
        myNetworkManager.listener = object: NetworkManagerListener {

            //  error
            override fun networkManagerDidFinish(withError: VallenError, fromSession: NetworkManager) {

                showSnackBarMessage(withError.errorMessage)

                view?.findViewById<SwipeRefreshLayout>(R.id.featuredSwipeRefresh)?.isRefreshing = false
                view?.findViewById<ProgressBar>(R.id.featuredProgressBar)?.visibility = View.GONE

            }

            // Result
            override fun networkManagerDidFinish(withResult: JSONObject, fromSession: NetworkManager) {


                // Indicators are reset before parsing, so they stop on every successful reply
                // whatever its Code.
                view?.findViewById<SwipeRefreshLayout>(R.id.featuredSwipeRefresh)?.isRefreshing = false
                view?.findViewById<ProgressBar>(R.id.featuredProgressBar)?.visibility = View.GONE


                // Expected reply shape is Code, Message and a Data object holding a Featured
                // array, read through the Utility get_ helpers.
                val code = withResult.get_String("Code")
                val message = withResult.get_String("Message")
                val dataJSON = withResult.get_JSONObject("Data")
                val mItems = dataJSON.get_JSONArray("Featured")

                // The list is cleared only on "0000", so a failing code keeps the rows already
                // shown; with 3 entries in Featured the list ends with exactly 3 Restaurante
                // objects.
                if (code == "0000") {

                    dataSourceFeatured.clear()
                    for (i in 0 until mItems.length()) {

                        val item = mItems.getJSONObject(i)
                        val tempItem = Restaurante(item)
                        dataSourceFeatured.add(tempItem)

                    }

                    // Reassigns the same list instance, then notifyDataSetChanged redraws every
                    // row.
                    myRestaurantsAdapter?.dataSource = dataSourceFeatured
                    myRestaurantsAdapter?.notifyDataSetChanged()

                } else {
                    showSnackBarMessage(message)
                }

            }

        }

        myNetworkManager.getFeatured()

    }

    //Sliders
    fun getSliders() {

        // Same request pattern as getFeatured, reading the Sliders array instead.
        var myNetworkManager = NetworkManager(activity)
        myNetworkManager.listener = object: NetworkManagerListener {

            //  error
            override fun networkManagerDidFinish(withError: VallenError, fromSession: NetworkManager) {

                // Only shows the message and leaves the refresh spinner and progress bar as they
                // are.
                showSnackBarMessage(withError.errorMessage)
            }

            // Result
            override fun networkManagerDidFinish(withResult: JSONObject, fromSession: NetworkManager) {

                val code = withResult.get_String("Code")
                val message = withResult.get_String("Message")
                val dataJSON = withResult.get_JSONObject("Data")
                val mItems = dataJSON.get_JSONArray("Sliders")

                if (code == "0000") {

                    // Cleared only on success, so failed replies keep the current slides.
                    dataSourceSliders.clear()
                    for (i in 0 until mItems.length()) {

                        val item = mItems.getJSONObject(i)
                        val tempItem = SliderItem(item)
                        dataSourceSliders.add(tempItem)

                    }

                    myAdapter?.dataSource = dataSourceSliders
                    myAdapter?.notifyDataSetChanged()

                } else {
                    showSnackBarMessage(message)
                }

            }

        }

        myNetworkManager.getSliders()

    }

}
