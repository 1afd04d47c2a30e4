/*
 * Replacement for the app's backend (NetworkManager's base URL, which can't be reached from here):
 * a small HTTP server on 127.0.0.1 that answers the endpoints the app calls from the data in
 * stubs/backend/data.json. Start it alone with the README's command; tests start it in-process.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONObject

class BackendServer(dataFile: File = File("stubs/backend/data.json")) {

    private val data = JSONObject(dataFile.readText())
    private val restaurants = data.getJSONArray("restaurants")
    private val server = HttpServer.create()

    /** Devices by deviceId, with the form parameters of their last registration. */
    val devices = HashMap<String, Map<String, String>>()
    /** Accepted orders, in arrival order, each with the total this server computed. */
    val orders = ArrayList<JSONObject>()

    init {
        server.createContext("/getSliders") { answer(it, ok("${sliders().length()} promociones", "Sliders", sliders())) }
        server.createContext("/getFeatured") { answer(it, ok("Restaurantes destacados", "Featured", negocios(true))) }
        server.createContext("/getRestaurantes") { answer(it, ok("${restaurants.length()} restaurantes", "Negocios", negocios(false))) }
        server.createContext("/getMenu") { answer(it, menu(form(it)["id"] ?: "")) }
        server.createContext("/updateDevice") { answer(it, updateDevice(form(it))) }
        server.createContext("/createOrderV2") { answer(it, createOrder(JSONObject(body(it)))) }
    }

    /** Listens on 127.0.0.1 (port 0: any free one) and gives the base URL to point the app at. */
    fun start(port: Int = 0): String {
        server.bind(InetSocketAddress("127.0.0.1", port), 0)
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    private fun restaurant(id: Int): JSONObject? =
        (0 until restaurants.length()).map { restaurants.getJSONObject(it) }.firstOrNull { it.getInt("id") == id }

    /** A restaurant as the app reads it: every field but the menu and the featured flag. */
    private fun negocio(restaurant: JSONObject): JSONObject {
        val negocio = JSONObject(restaurant.toString())
        negocio.remove("menu")
        negocio.remove("featured")
        return negocio
    }

    private fun negocios(featuredOnly: Boolean): JSONArray {
        val list = JSONArray()
        for (i in 0 until restaurants.length()) {
            val restaurant = restaurants.getJSONObject(i)
            if (!featuredOnly || restaurant.optBoolean("featured")) list.put(negocio(restaurant))
        }
        return list
    }

    /** A business slider carries the restaurant that its bid names. */
    private fun sliders(): JSONArray {
        val sliders = JSONArray(data.getJSONArray("sliders").toString())
        for (i in 0 until sliders.length()) {
            val slider = sliders.getJSONObject(i)
            restaurant(slider.optString("bid").toIntOrNull() ?: 0)?.let { slider.put("business", negocio(it)) }
        }
        return sliders
    }

    private fun products(restaurant: JSONObject): JSONArray {
        val products = JSONArray(restaurant.getJSONArray("menu").toString())
        for (i in 0 until products.length()) products.getJSONObject(i).put("negocio", restaurant.getInt("id").toString())
        return products
    }

    private fun menu(id: String): JSONObject {
        val restaurant = id.toIntOrNull()?.let { restaurant(it) }
            ?: return ok("No existe el restaurante $id", "Productos", JSONArray())
        return ok("Menú de ${restaurant.getString("nombre")}", "Productos", products(restaurant))
    }

    private fun updateDevice(params: Map<String, String>): JSONObject {
        val deviceId = params["deviceId"].orEmpty()
        if (deviceId.isEmpty()) return failure("1004", "Falta el identificador del dispositivo")
        synchronized(devices) { devices[deviceId] = params }
        return JSONObject().put("Code", "0000").put("Message", "Dispositivo registrado")
    }

    /** Checks the order against this server's data and prices it: products plus 35 for each pedido that has products. */
    private fun createOrder(order: JSONObject): JSONObject {
        val usuario = order.optJSONObject("usuario") ?: return failure("2001", "Falta el usuario")
        if (usuario.optString("nombre").isEmpty()) return failure("2001", "Falta el nombre del cliente")
        if (usuario.optString("telefono").isEmpty()) return failure("2001", "Falta el teléfono del cliente")
        val pedidos = order.optJSONArray("pedidos")
        if (pedidos == null || pedidos.length() == 0) return failure("2001", "La orden no tiene pedidos")
        var total = 0.0
        for (i in 0 until pedidos.length()) {
            val pedido = pedidos.getJSONObject(i)
            val restaurant = restaurant(pedido.optInt("idr"))
                ?: return failure("1003", "No existe el restaurante ${pedido.opt("idr")}")
            val menu = products(restaurant)
            val productos = pedido.optJSONArray("productos") ?: JSONArray()
            for (p in 0 until productos.length()) {
                val producto = productos.getJSONObject(p)
                val product = (0 until menu.length()).map { menu.getJSONObject(it) }
                    .firstOrNull { it.getString("uniqueid") == producto.optString("uniqueid") }
                    ?: return failure("1003", "No existe el producto ${producto.optString("uniqueid")} en ${restaurant.getString("nombre")}")
                total += product.getDouble("precio") * producto.optInt("cantidad")
            }
            if (productos.length() > 0) total += DELIVERY_PER_RESTAURANT
        }
        val number = synchronized(orders) {
            orders.add(JSONObject(order.toString()).put("total", total))
            orders.size
        }
        return JSONObject().put("Code", "0000").put("Message", "Orden #$number recibida. Total: $$total MXN")
    }

    private fun ok(message: String, key: String, items: JSONArray): JSONObject =
        JSONObject().put("Code", "0000").put("Message", message).put("Data", JSONObject().put(key, items))

    private fun failure(code: String, message: String): JSONObject =
        JSONObject().put("Code", code).put("Message", message)

    private fun body(exchange: HttpExchange): String = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun form(exchange: HttpExchange): Map<String, String> =
        body(exchange).split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun answer(exchange: HttpExchange, response: JSONObject) {
        val bytes = response.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DELIVERY_PER_RESTAURANT = 35.0
    }
}

/** Starts the replacement alone: the port is the first argument (default 8080). */
fun main(args: Array<String>) {
    println(BackendServer().start(args.firstOrNull()?.toInt() ?: 8080))
}
