/*
 * Groups the products chosen from one restaurant into a single cart.
 */
package xyz.selrovex.express_app.Models

class Cart {
    var restaurant: Restaurante = Restaurante()
    var products: ArrayList<Product> = ArrayList()
}
