package xyz.selrovex.express_app.Networking

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * A string request whose postParams go out as its form parameters.
 */
class PostStringRequest(
    private val postParams: HashMap<String, String>,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    override fun getParams(): MutableMap<String, String> {
        return postParams
    }
}
