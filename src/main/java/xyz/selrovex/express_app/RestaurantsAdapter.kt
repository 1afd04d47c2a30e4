/*
 * Adapts a list of Restaurante into RecyclerView rows built from layout_restaurant. Each holder
 * gets its click handler when it is created. When tapped, the handler looks up the row's current
 * position and passes that restaurant to the RestaurantsListener. Binding loads the image with
 * Glide and fills the three titles.
 */
package xyz.selrovex.express_app

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import xyz.selrovex.express_app.Models.Restaurante

class RestaurantsAdapter(context: Context?, dataSource: ArrayList<Restaurante>) : RecyclerView.Adapter<RestaurantHolder>() {

    var myContext: Context? = null
    var dataSource = arrayListOf<Restaurante>()

    var listener: RestaurantsListener? = null

    init {
        myContext = context
        this.dataSource = dataSource
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantHolder {
        // Inflated without a parent, so the row's root layout params from the XML are not applied.
        val view = View.inflate(myContext, R.layout.layout_restaurant, null)
        val holder = RestaurantHolder(view)

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is read at tap time so it stays correct after moves. Outside the
                // range 0 until size, for example -1 while unbound, the tap is ignored.
                val pos = holder.adapterPosition
                if (pos >= 0 && dataSource.size > pos) {
                    listener?.let {
                        val restaurante = dataSource[pos]
                        it.restaurantClicked(restaurante)
                    }
                }
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: RestaurantHolder, position: Int) {
        val restaurante = dataSource[position]

        // The image is loaded only when both the ImageView and the context are present.
        holder.restImage?.let { restImage ->
            myContext?.let { ctx ->
                Glide.with(ctx).load(restaurante.image).into(restImage)
            }
        }

        holder.restFirstTitle?.text = restaurante.nombre
        holder.restSecondTitle?.text = restaurante.categoria
        holder.restThirdTitle?.text = restaurante.servdom
    }

}
