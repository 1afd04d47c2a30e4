package xyz.selrovex.express_app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.perf.FirebasePerformance
import com.vallen.almacen.BaseActivity

import org.json.JSONObject

import xyz.selrovex.express_app.Models.Usuario
import xyz.selrovex.express_app.Networking.NetworkManager
import xyz.selrovex.express_app.Networking.NetworkManagerListener
import xyz.selrovex.express_app.Networking.VallenError

/**
 * Shows Usuario.product from Usuario.restaurante and lets the user pick a quantity and a comment
 * before adding it to the cart.
 */
class ProductActivity: BaseActivity(), NetworkManagerListener {
    var quantity = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        // The trace covers layout inflation and the three load steps. stop() is reached only if
        // none of them throws.
        val myTrace = FirebasePerformance.startTrace("onCreateProduct")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)

        // These must run after setContentView, since every step looks up views in
        // activity_product.
        loadVars()
        loadViews()
        loadListeners()
        myTrace.stop()
    }

    fun loadVars() {
        Glide.with(this).load(Usuario.product.imagen).into(this.findViewById<ImageView>(R.id.productImageView));
        findViewById<TextView>(R.id.restFirstTitle)?.text = Usuario.product.nombre
        findViewById<TextView>(R.id.restSecondTitle).text = Usuario.product.desc
        findViewById<TextView>(R.id.restThirdTitle).text = "Precio: $${Usuario.product.precio} MXN"
    }

    fun loadViews() {
        findViewById<ImageView>(R.id.leftNavImage)?.setImageResource(R.drawable.icon_back_arrow)
        // Starts from the quantity already stored for this product, so reopening the screen shows
        // the saved amount.
        this.quantity = Usuario.getCuantity(Usuario.restaurante,Usuario.product)
        findViewById<EditText>(R.id.commentsTV)?.setText(Usuario.getComment(Usuario.restaurante,Usuario.product))
        findViewById<TextView>(R.id.amountProductsTV)?.text = this.quantity.toString()
        // The add button is hidden once quantity is above zero.
        if (this.quantity > 0) {
            var viewElement = findViewById<Button>(R.id.addToCart)
            viewElement.visibility = View.GONE
        } else {
            var viewElement = findViewById<Button>(R.id.addToCart)
            viewElement.visibility = View.VISIBLE
        }
    }

    fun loadListeners() {
        findViewById<Button>(R.id.addToCart).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The first add sets quantity to exactly 1; it does not increment.
                this@ProductActivity.quantity = 1
                var viewElement = findViewById<Button>(R.id.addToCart)
                viewElement.visibility = View.GONE
                findViewById<TextView>(R.id.amountProductsTV)?.text = this@ProductActivity.quantity.toString()
            }
        })
        findViewById<RelativeLayout>(R.id.removeProductView)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                this@ProductActivity.quantity = maxOf(0, this@ProductActivity.quantity - 1)
                findViewById<TextView>(R.id.amountProductsTV)?.text = this@ProductActivity.quantity.toString()
                // When the count falls back to zero, the add button shows again.
                if (this@ProductActivity.quantity == 0) {
                    var viewElement = findViewById<Button>(R.id.addToCart)
                    viewElement.visibility = View.VISIBLE
                } else {
                    var viewElement = findViewById<Button>(R.id.addToCart)
                    viewElement.visibility = View.GONE
                }
            }
        })
        findViewById<RelativeLayout>(R.id.addProductView)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                this@ProductActivity.quantity += 1
                print("quantity: " + this@ProductActivity.quantity)
                findViewById<TextView>(R.id.amountProductsTV)?.text = this@ProductActivity.quantity.toString()
            }
        })
        findViewById<RelativeLayout>(R.id.leftNavView)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.finishButton)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                // addCart runs even when quantity is 0. Only the snackbar depends on a positive
                // amount.
                Usuario.addCart(Usuario.restaurante,Usuario.product,quantity)
                if (quantity > 0) {
                    showSnackBarMessage("Agregaste a carrito: (${this@ProductActivity.quantity}) ${Usuario.product.nombre}")
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The comment is saved on destroy only when it is non-empty and quantity is above zero. It
        // uses the field's text at that moment.
        var comment = findViewById<EditText>(R.id.commentsTV)?.text.toString()
        if (comment != "" && this.quantity > 0) {
            Usuario.addComment(Usuario.restaurante, Usuario.product, comment)

        }
    }

    /**
     * Both network callbacks are empty because this screen starts no NetworkManager requests.
     */
    override fun networkManagerDidFinish(withResult: JSONObject, fromSession: NetworkManager) {
    }

    override fun networkManagerDidFinish(withError: VallenError, fromSession: NetworkManager) {
    }
}
