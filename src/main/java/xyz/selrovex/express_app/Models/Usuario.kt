/*
 * Keeps app-wide user state in one singleton: coordinates, the selected restaurant and product,
 * device and app details, the push token and an in-memory list of carts. addCart creates or
 * updates cart entries, matching carts by restaurant id and products by uniqueid. getCuantity,
 * getComment and addComment find entries the same way to read or edit them. Because every caller
 * shares the one carts list, a change made through any of these methods is seen by the others.
 * savePushToken writes the push token to private SharedPreferences, and getPushToken reads it
 * back.
 */
package xyz.selrovex.express_app.Models

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import com.google.firebase.crashlytics.FirebaseCrashlytics

import xyz.selrovex.express_app.Utility.LogUtility.logMessage
import xyz.selrovex.express_app.Utility.PrefsEnum

object Usuario {
    var addressLat: Double = 0.0
    var addressLng: Double = 0.0
    var currentLat: Double = 0.0
    var currentLng: Double = 0.0
    var lat: Double = 0.0
    var lng: Double = 0.0

    var address: String = ""
    var restaurante: Restaurante = Restaurante()
    var product: Product = Product()

    var OSType: String = "android"
    var AppVersion: String = "1.0.6"
    var AppVersionName: String = "1.0.6"
        private set

    /**
     * These Build values are read once, when the object is first initialised.
     */
    var OSVersion: String? = Build.VERSION.RELEASE
    var DeviceModel: String = Build.MANUFACTURER + " - " + Build.MODEL

    var pushToken: String = ""
    private var push_token: String = ""
    var appState: String = ""
    /**
     * Each method below loops over every cart without stopping early, so if two carts share a
     * restaurant id, both are read or changed.
     */
    var carts: ArrayList<Cart> = ArrayList()

    /**
     * With several matches the comment of the last one wins; with no match the result is an empty
     * string.
     */
    fun getComment(restaurante: Restaurante, product: Product) : String {
        var _comment = ""
        for (cart in carts) {
            if(cart.restaurant.id == restaurante.id) {
                for (prod in cart.products) {
                    if(prod.uniqueid == product.uniqueid) {
                        _comment = prod.comment
                    }
                }
            }
        }
        return _comment
    }

    /**
     * Like getComment, this returns the quantity of the last matching product, or 0 when none
     * matches, for example after addCart removed the product at quantity 0.
     */
    fun getCuantity(restaurante: Restaurante, product: Product) : Int {
        var _quantity = 0
        for (cart in carts) {
            if(cart.restaurant.id == restaurante.id) {
                for (prod in cart.products) {
                    if(prod.uniqueid == product.uniqueid) {
                        logMessage(prod.uniqueid+ " == " + product.uniqueid)
                        _quantity = prod.quantity
                        logMessage("GET QUANTITY " + prod.uniqueid + " - " + prod.quantity)
                    }
                }
            }
        }

        return _quantity
    }

    /**
     * Only products already stored by addCart can take a comment; for any other product the
     * comment is dropped without notice.
     */
    fun addComment(restaurante: Restaurante, product: Product, comment: String) {
        for (cart in carts) {
            if(cart.restaurant.id == restaurante.id) {
                for (prod in cart.products) {
                    if(prod.uniqueid == product.uniqueid) {
                        prod.comment = comment
                        logMessage("ADD COMMENT " + prod.uniqueid + " - " + prod.quantity)
                    }
                }
            }
        }
    }

    /**
     * Sets a product's quantity in the cart for the given restaurant and adds the cart or the
     * product when it is missing. A quantity of 0 removes an existing product, while a new product
     * is added with whatever quantity is passed.
     */
    fun addCart(restaurante: Restaurante, product: Product, newQuantity: Int) {
        logMessage("ADDCART: " + product.uniqueid + ", " + newQuantity + ", " + product.nombre + ", " + product.desc)
        // pos counts the index reached in the current cart's products and is reset for each
        // matching cart.
        var pos = -1
        if(carts.size > 0) {
            // Becomes true once any cart has matched the restaurant id; if it is still false after
            // the loop, a new cart is appended.
            var newCartAdded = false
            for (cart in carts) {
                logMessage("CART: " + cart.restaurant.id + " - " + restaurante.id)
                if (cart.restaurant.id == restaurante.id) {
                    newCartAdded = true
                    pos = -1
                    var exists = false
                    var matchPos = -1
                    var newProd: Product = Product()
                    // Every product with the same uniqueid gets the new quantity, and matchPos
                    // keeps the index of the last one.
                    for (prod in cart.products) {
                        pos += 1
                        if (prod.uniqueid == product.uniqueid) {
                            exists = true
                            prod.quantity = newQuantity
                            newProd = prod
                            matchPos = pos
                        }
                    }

                    // The new entry copies price, quantity, description, id, name and image;
                    // negocio and comment keep their defaults.
                    if (!exists) {
                        newProd = Product()
                        newProd.precio = product.precio
                        newProd.quantity = newQuantity
                        newProd.desc = product.desc
                        newProd.uniqueid = product.uniqueid
                        newProd.nombre = product.nombre
                        newProd.imagen = product.imagen
                        logMessage("ADD NEW IN CART " + newProd.uniqueid + " - " + newProd.quantity + " - " +newProd.nombre + " - " + newProd.desc)
                        cart.products.add(newProd)
                    }
                    else {
                        logMessage("ADD EXISTING " + newProd.uniqueid + " - " + newProd.quantity + " - $" + newProd.nombre + " - " + newProd.desc)
                        // Removal waits until the inner loop is done, so cart.products is not
                        // changed while it is iterated, and the bounds check keeps elementAt
                        // inside the list. For example, quantity 0 for the product at index 2 of 3
                        // removes that entry.
                        if (newQuantity == 0 && cart.products.size > matchPos && matchPos >= 0) {
                            cart.products.remove(cart.products.elementAt(matchPos))
                            logMessage("PROD REMOVED: " + matchPos)
                        }
                    }
                }
            }

            // The restaurant stored with the new cart is a separate object holding only id, name,
            // address and phone; its other fields keep their defaults.
            if (!newCartAdded) {
                var newCart = Cart()
                var canasta = Restaurante()
                canasta.id = restaurante.id
                canasta.nombre = restaurante.nombre
                canasta.direccion = restaurante.direccion
                canasta.telefono = restaurante.telefono
                newCart.restaurant = canasta

                var newProd = Product()
                newProd.precio = product.precio
                newProd.quantity = newQuantity
                newProd.desc = product.desc
                newProd.uniqueid = product.uniqueid
                newProd.nombre = product.nombre
                newProd.imagen = product.imagen
                newCart.products.add(newProd)
                logMessage("ADD NEW REST CART " + newProd.uniqueid + " - " + newProd.quantity + " - " +newProd.nombre + " - " + newProd.desc)
                carts.add(newCart)
            }
        }

        else {
            // This branch runs only while carts is still empty.
            logMessage("NO CART IN CARTS")
            var newCart = Cart()
            var canasta = Restaurante()
            canasta.id = restaurante.id
            canasta.nombre = restaurante.nombre
            canasta.direccion = restaurante.direccion
            canasta.telefono = restaurante.telefono
            newCart.restaurant = canasta

            var newProd = Product()
            newProd.precio = product.precio
            newProd.quantity = newQuantity
            newProd.desc = product.desc
            newProd.uniqueid = product.uniqueid
            newProd.nombre = product.nombre
            newProd.imagen = product.imagen
            newCart.products.add(product)
            product.quantity = newQuantity

            logMessage("ADD NEW CART " + product.uniqueid + " - " + product.quantity + " - " +product.nombre + " - " + product.desc)
            carts.add(newCart)
        }
    }

    fun clear() {
        logMessage("Clearing Shared Preferences")
    }

    /**
     * The result is an empty string when context is null or when nothing is stored under the
     * pushToken key.
     */
    fun getPushToken(context: Context?): String {
        val prefs: SharedPreferences? = context?.getSharedPreferences(PrefsEnum.prefsName.value, Context.MODE_PRIVATE)
        var pushTempToken = ""
        if (prefs != null) {
            val defaultValue = ""
            pushTempToken = prefs.getString(PrefsEnum.pushToken.value, defaultValue) ?: ""
        }
        return pushTempToken
    }

    /**
     * An empty token is ignored. commit writes synchronously and returns false on failure, which
     * is only logged; any exception is recorded in Crashlytics instead of being thrown.
     */
    fun savePushToken(pushToken: String, context: Context?) {
        print("Saving pushToken")
        if (pushToken.isNotEmpty()){
            try {
                val prefs: SharedPreferences? = context?.getSharedPreferences(PrefsEnum.prefsName.value, Context.MODE_PRIVATE)
                if (prefs != null){
                    val prefsEditor = prefs.edit()
                    prefsEditor.putString(PrefsEnum.pushToken.value, pushToken)
                    val storedValue = prefsEditor.commit()
                    if (!storedValue)
                        logMessage("Error in commit preferences")
                    else
                        logMessage("Token saved...")
                }
            }
            catch (ex: Exception){
                FirebaseCrashlytics.getInstance().recordException(ex)
                logMessage("Save push token error: " + ex.toString())
            }
        }
    }
}
