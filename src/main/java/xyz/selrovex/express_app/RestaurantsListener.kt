/*
 * Called by RestaurantsAdapter with the restaurant of the tapped row.
 */
package xyz.selrovex.express_app

import xyz.selrovex.express_app.Models.Restaurante

interface RestaurantsListener {

    fun restaurantClicked(restaurante: Restaurante)

}
