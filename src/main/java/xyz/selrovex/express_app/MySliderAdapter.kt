/*
 * Feeds an image slider from a list of SliderItem. Each page inflates layout_home_slider, Glide
 * loads the item's image into it, and a tap hands that item to the optional SliderListener. The
 * context passed in must be non-null by bind time, because binding force-unwraps it.
 */
package xyz.selrovex.express_app

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.smarteist.autoimageslider.SliderViewAdapter

class MySliderAdapter(context: Context?, dataSource: ArrayList<SliderItem>) :
    SliderViewAdapter<MySliderViewHolder>() {
    var dataSource: ArrayList<SliderItem>
    var myContext: Context? = null
    var listener: SliderListener? = null

    init {
        myContext = context
        this.dataSource = dataSource
    }

    override fun onCreateViewHolder(parent: ViewGroup?): MySliderViewHolder {
        val view: View = View.inflate(myContext, R.layout.layout_home_slider, null)
        return MySliderViewHolder(view)
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(viewHolder: MySliderViewHolder?, position: Int) {
        val sliderItem: SliderItem = dataSource[position]
        // Both myContext and the holder's imageView are force-unwrapped, so a null context or a
        // layout without R.id.imageView throws here.
        Glide.with(myContext!!).load(sliderItem.image).into(viewHolder?.imageView!!)
        viewHolder!!.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The captured position is checked against the current list size at tap time. With
                // no listener set, a tap does nothing.
                if (position >= 0 && dataSource.size > position) {
                    listener?.let {
                        it.sliderClicked(dataSource[position])
                    }
                }
            }
        })
    }
}
