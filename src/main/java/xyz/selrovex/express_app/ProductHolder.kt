/*
 * Caches the views of one product row, looked up once when the holder is created; a view missing
 * from the layout leaves its field null, and ProductsAdapter checks each field for null before
 * using it.
 */
package xyz.selrovex.express_app

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
    var mView: View = view
    var restFirstTitle: TextView? = null
    var restSecondTitle: TextView? = null
    var restThirdTitle: TextView? = null
    var restImage: ImageView? = null

    init {
        restImage = view.findViewById(R.id.restImage)
        restFirstTitle = view.findViewById(R.id.restFirstTitle)
        restSecondTitle = view.findViewById(R.id.restSecondTitle)
    }
}
