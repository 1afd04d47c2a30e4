/*
 * Holds a cart row's image, four text lines and delete area, so the adapter binds each row without
 * looking views up again.
 */
package xyz.selrovex.express_app

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CarritoHolder(view: View) : RecyclerView.ViewHolder(view) {
    var mView = view
    /**
     * Each lookup runs once, in the constructor.
     */
    var restImage = view.findViewById<ImageView>(R.id.rowRestImage)
    var restFirstTitle = view.findViewById<TextView>(R.id.rowRestFirstTitle)
    var restSecondTitle = view.findViewById<TextView>(R.id.rowRestSecondTitle)
    var restThirdTitle = view.findViewById<TextView>(R.id.rowRestThirdTitle)
    var restFourthTitle = view.findViewById<TextView>(R.id.rowRestFourthTitle)
    var deleteView = view.findViewById<LinearLayout>(R.id.deleteView)

}
