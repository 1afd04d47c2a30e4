/*
 * Maps the backend's string status codes to a message and a success flag. Only "0001" yields
 * status true; null and any unlisted code yield false. NetworkManager.getData uses the flag to
 * decide between returning data and showing the message in an alert.
 */
package xyz.selrovex.express_app.Networking

class WS_Code {

    companion object {
        /**
         * message is what getData shows to the user whenever status is false.
         */
        data class Estatus(val message: String, val status: Boolean)

        /**
         * Matching uses exact string equality, so "1" or "0001 " with a trailing space falls
         * through to the unknown-code result.
         */
        fun evaluateCode(code: String?): Estatus {

            if (code == null) {
                return Estatus("Código nulo", false)
            } else if (code == "0001") { // Respuesta exitosa
                return Estatus("Respuesta Exitosa", true)
            } else if (code == "1001") { // Error BD
                return Estatus("Error en conexión a BD", false)
            } else if (code == "1002") { // Usuario no válido
                return Estatus("Usuario no válido", false)
            } else if (code == "1003") { // Sin Registros
                return Estatus("Sin Registros", false)
            } else if (code == "1004") { // Al guardar los datos
                return Estatus("Error al guardar los datos", false)
            } else if (code == "2001") { // Error de parámetros enviados
                return Estatus("Falta parámetro obligatorio", false)
            } else if (code == "2002") { // Método no válido
                return Estatus("Método no válido", false)
            } else if (code == "2003") { // App no identificada
                return Estatus("Aplicación no válida", false)
            } else if (code == "2004") { // Token no válido
                return Estatus("Token no válido, favor de generar uno nuevo antes de consumir servicio", false)
            } else {
                return Estatus("Código desconocido", false)
            }
        }
    }
}
