/*
 * Supplies a RecyclerView with one row per Product. Each row inflates layout_product, binding puts
 * the image, name and price into it, and a tap reports the product to the optional
 * ProductsListener. The click handler is attached once per holder when the holder is created, and
 * it looks up the position only when a tap happens, so recycled rows report the product they
 * currently show.
 */
package xyz.selrovex.express_app

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import xyz.selrovex.express_app.Models.Product

class ProductsAdapter(context: Context?, dataSource: ArrayList<Product>) :
    RecyclerView.Adapter<ProductHolder>() {
    var myContext: Context? = null
    var dataSource: ArrayList<Product>
    var listener: ProductsListener? = null

    init {
        myContext = context
        this.dataSource = dataSource
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        val view: View = View.inflate(myContext, R.layout.layout_product, null)
        var holder: ProductHolder = ProductHolder(view)
        view.setOnClickListener (object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    // adapterPosition is read at tap time and is -1 when the holder is not bound
                    // to an item; the range check below rejects that and any index beyond the
                    // current list.
                    val position = holder.adapterPosition
                    if (position >= 0 && dataSource.size > position) {
                        listener?.let {
                            it.productClicked(dataSource[position])
                        }
                    }
                }
            }
        )
        return holder
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        val product: Product = dataSource[position]
        // Each view is filled only if it exists in the layout, and images load only with a
        // non-null context.
        if (holder.restImage != null && this.myContext != null) {
            Glide.with(this.myContext!!).load(product.imagen).into(holder.restImage!!)
        }
        if (holder.restFirstTitle != null) {
            holder.restFirstTitle!!.setText(product.nombre)
        }
        if (holder.restSecondTitle != null) {
            // Example: precio 45.0 shows "$45.0 MXN".
            holder.restSecondTitle!!.setText("$" + product.precio + " MXN")
        }
    }
}
