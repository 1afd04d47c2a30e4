/*
 * Holds the views of one restaurant row so RestaurantsAdapter can bind data without looking them
 * up again.
 */
package xyz.selrovex.express_app

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class RestaurantHolder : RecyclerView.ViewHolder {

    var mView: View? = null
    var restImage: ImageView? = null
    var restFirstTitle: TextView? = null
    var restSecondTitle: TextView? = null
    var restThirdTitle: TextView? = null

    /**
     * The lookups run once per holder, and any missing id leaves its field null.
     */
    constructor(view: View) : super(view) {
        mView = view
        restImage = view.findViewById(R.id.restImage)
        restFirstTitle = view.findViewById(R.id.restFirstTitle)
        restSecondTitle = view.findViewById(R.id.restSecondTitle)
        restThirdTitle = view.findViewById(R.id.restThirdTitle)
    }

}
