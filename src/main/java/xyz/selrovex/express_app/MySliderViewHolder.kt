/*
 * Holds one slider page and looks up its image view once; imageView is null if the layout lacks
 * R.id.imageView.
 */
package xyz.selrovex.express_app

import android.view.View
import android.widget.ImageView

import com.smarteist.autoimageslider.SliderViewAdapter

class MySliderViewHolder(view: View?) : SliderViewAdapter.ViewHolder(view) {
    var imageView: ImageView? = view?.findViewById(R.id.imageView)
}
