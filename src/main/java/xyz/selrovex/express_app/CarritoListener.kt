/*
 * Lets a cart row report a tap or a delete request.
 */
package xyz.selrovex.express_app

import xyz.selrovex.express_app.Models.Product

interface CarritoListener {
    fun carritoClicked(product: Product)
    fun deleteProduct(product: Product)
}
