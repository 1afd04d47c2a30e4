package xyz.selrovex.express_app

import xyz.selrovex.express_app.Models.Product

/**
 * Callback ProductsAdapter uses to report which Product a user tapped.
 */
interface ProductsListener {
    fun productClicked(product: Product)
}
