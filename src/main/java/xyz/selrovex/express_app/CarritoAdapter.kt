/*
 * Shows cart products in a RecyclerView, each row with an image, name, line total, quantity and
 * comment. Row taps and delete taps go to the optional CarritoListener with the product at the
 * holder's current position. The adapter never changes dataSource itself, so callers must update
 * the list and notify the adapter for the rows to match.
 */
package xyz.selrovex.express_app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import xyz.selrovex.express_app.Models.Product
import xyz.selrovex.express_app.Utility.LogUtility

class CarritoAdapter(context: Context?, dataSource: ArrayList<Product>):
        RecyclerView.Adapter<CarritoHolder>() {

    /**
     * Read on every bind and click, so replacing or changing it needs a notify call before the
     * rows reflect it.
     */
    var dataSource: ArrayList<Product> = dataSource
    var listener: CarritoListener? = null
    var myContext: Context? = context

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarritoHolder {
        val view = View.inflate(myContext, R.layout.layout_product_cart, null)

        val cell = CarritoHolder(view)
        view.setOnClickListener {
            // adapterPosition can be -1 while a row is being removed or laid out, and the bounds
            // check drops clicks in that state or past the list's end.
            val position = cell.adapterPosition
            if(position >= 0 && dataSource.size > position){
                listener?.carritoClicked(dataSource[position])
            }
        }
        cell.deleteView?.setOnClickListener {
            val position = cell.adapterPosition
            if(position >= 0 && dataSource.size > position){
                listener?.let {
                    it.deleteProduct(dataSource[position])
                }
            }
        }
        return cell
    }

    override fun onBindViewHolder(holder: CarritoHolder, position: Int) {
        val myProduct = dataSource[position]

        myContext?.let {
            holder.restImage?.let { imageView ->
                Glide.with(it)
                        .load(myProduct.imagen)
                        .into(imageView)
            }
        }

        LogUtility.logMessage("Bind - position: $position, ${myProduct.uniqueid}, ${myProduct.nombre}, ${myProduct.precio}, ${myProduct.quantity}")

        holder.restFirstTitle?.text = myProduct.nombre
        // The first $ is literal and the template computes price times quantity, so a price of 45
        // and a quantity of 2 show 90 after the dollar sign, followed by MXN.
        holder.restSecondTitle?.text = "$${myProduct.precio * myProduct.quantity} MXN"
        holder.restThirdTitle?.text = "Cantidad: ${myProduct.quantity}"
        holder.restFourthTitle?.text = "Comentarios: ${myProduct.comment}"
    }
}
