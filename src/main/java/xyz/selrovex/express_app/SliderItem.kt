/*
 * Holds one slider entry built from a JSON object, including its linked business as a Restaurante.
 * Fields start with defaults and are set only in the JSON constructor.
 */
package xyz.selrovex.express_app

import org.json.JSONObject
import xyz.selrovex.express_app.Models.Restaurante
import xyz.selrovex.express_app.Utility.get_JSONObject
import xyz.selrovex.express_app.Utility.get_String

class SliderItem {
    var image : String = ""
    var text : String = ""
    var type : SliderType = SliderType.normal
    var url : String = ""
    var id : String = ""
    var bid : String = ""
    var restaurante : Restaurante = Restaurante()

    constructor(jsonObject: JSONObject){
        image = jsonObject.get_String("image")
        text = jsonObject.get_String("text")
        // valueOf needs an exact constant name such as "url"; any other string throws
        // IllegalArgumentException.
        type = SliderType.valueOf(jsonObject.get_String("type"))
        url = jsonObject.get_String("url")
        id = jsonObject.get_String("id")
        bid = jsonObject.get_String("bid")
        val business_json = jsonObject.get_JSONObject("business")
        restaurante = Restaurante(business_json)

    }
}
