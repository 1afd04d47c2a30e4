/*
 * Holds one restaurant's details, filled either field by field or from a JSON object whose keys
 * match the property names.
 */
package xyz.selrovex.express_app.Models

import org.json.JSONObject

import xyz.selrovex.express_app.Utility.get_Int
import xyz.selrovex.express_app.Utility.get_String

class Restaurante {
    var nombre: String = ""
    var direccion: String = ""
    /**
     * Usuario uses id to match carts to restaurants, so two restaurants with the same id share one
     * cart; the default is 0.
     */
    var id: Int = 0
    var image = ""
    var servdom = ""
    var imgPromo = ""
    var categoria = ""
    var instagram = ""
    var telefono = ""

    constructor()
    /**
     * All nine properties are read here, through the get_String and get_Int helpers.
     */
    constructor(jsonObject: JSONObject) {
        this.nombre = jsonObject.get_String("nombre")
        this.direccion = jsonObject.get_String("direccion")
        this.id = jsonObject.get_Int("id")
        this.image = jsonObject.get_String("image")
        this.servdom = jsonObject.get_String("servdom")
        this.imgPromo = jsonObject.get_String("imgPromo")
        this.categoria = jsonObject.get_String("categoria")
        this.instagram = jsonObject.get_String("instagram")
        this.telefono = jsonObject.get_String("telefono")
    }
}
