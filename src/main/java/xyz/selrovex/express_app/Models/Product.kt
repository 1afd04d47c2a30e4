/*
 * Holds one product as read from a JSON object, plus a quantity and a comment that the cart code
 * in Usuario sets on entries it stores.
 */
package xyz.selrovex.express_app.Models

import org.json.JSONObject

import xyz.selrovex.express_app.Utility.get_Double
import xyz.selrovex.express_app.Utility.get_String

class Product {
    var desc = ""
    var imagen = ""
    var nombre = ""
    var uniqueid = ""
    var quantity = 0
    var negocio = ""
    var precio = 90.00

    var comment = ""

    constructor()
    /**
     * The JSON keys match the property names; quantity and comment are not read here, so they stay
     * 0 and empty.
     */
    constructor(jsonObject: JSONObject) {
        desc = jsonObject.get_String("desc")
        imagen = jsonObject.get_String("imagen")
        nombre = jsonObject.get_String("nombre")
        uniqueid  = jsonObject.get_String("uniqueid")
        negocio  = jsonObject.get_String("negocio")
        precio = jsonObject.get_Double("precio")
    }
}
