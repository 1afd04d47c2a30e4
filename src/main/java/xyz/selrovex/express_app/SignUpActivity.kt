/*
 * Registers a new account with Firebase Authentication from the email and password fields.
 * onCreate times its own setup in a performance trace, sets the version label and wires the
 * sign-up button to createPressed. createPressed checks the input, then shows a spinner and starts
 * account creation. On success it opens TabsActivity and closes itself. On failure it dismisses
 * the spinner and picks an alert from the exception type. The hud field carries the spinner from
 * the call to its completion callback.
 */
package xyz.selrovex.express_app

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.kaopiz.kprogresshud.KProgressHUD
import com.vallen.almacen.BaseActivity
import xyz.selrovex.express_app.Utility.LogUtility

class SignUpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The trace starts before super.onCreate, so layout inflation and listener setup both
        // count toward it until stop.
        val myTrace: Trace = FirebasePerformance.startTrace("onCreateSignUp")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        val textViewVersion = findViewById<TextView>(R.id.textViewAppVersion)
        if (textViewVersion != null) {
            textViewVersion.text = "Versión: 1.0.6"
        }

        loadListeners()
        myTrace.stop()
    }

    // Views
    var hud : KProgressHUD? = null

    // Actions
    fun loadListeners(){

        val signUpButton = findViewById<Button>(R.id.signUpButton)

        if (signUpButton != null) {
            signUpButton.setOnClickListener {
                createPressed()
            }
        }
    }

    fun createPressed(){
        // An empty message means the input passed. The email check runs last, so when both fields
        // are empty "Ingresa tu email" is the message shown.
        var message : String = ""
        val email = (findViewById<TextInputEditText>(R.id.emailET)).text.toString()
        val password = (findViewById<TextInputEditText>(R.id.passwordET)).text.toString()
        val newEmail = email.replace(" ","")


        if (TextUtils.isEmpty(password)){ message = "Ingresa tu contraseña"}

        if (TextUtils.isEmpty(newEmail)){ message = "Ingresa tu email"}

        if (TextUtils.isEmpty(message)){

            // The spinner is kept in a field so the completion callback can dismiss it on either
            // outcome.
            hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Iniciando sesión...")
                .setMaxProgress(100)
                .show()

            LogUtility.logMessage("Signup: ${newEmail}")
            // Passing the activity scopes the listener to it, so the callback is dropped once the
            // activity stops.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(newEmail, password)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        hud?.dismiss()
                        val intent = Intent(this, TabsActivity::class.java)
                        startActivity(intent)
                        // Finishing means Back from the tabs screen does not return to sign-up.
                        finish()
                    } else {

                        hud?.dismiss()
                        LogUtility.logMessage("${task.getException()}")

                        // The first matching type wins. The weak-password exception is a subclass
                        // of the invalid-credentials one, so it must be tested before that branch
                        // to get its own message.
                        if (task.getException() is FirebaseAuthEmailException) {
                            LogUtility.logMessage("${task.getException()}")
                            showAlert("Verifica tu correo electrónico")
                        } else if (task.getException() is FirebaseAuthUserCollisionException) {
                            showAlert("El correo electrónico ya esta en uso")
                        } else if (task.getException() is FirebaseAuthWeakPasswordException) {
                            showAlert("Error. Usa una contraseña más segura")
                        } else if (task.getException() is FirebaseAuthInvalidUserException) {
                            showAlert("Correo inválido")
                        } else if (task.getException() is FirebaseAuthInvalidCredentialsException) {
                            showAlert("Error. Verifica tu correo electrónico")
                        } else {
                            // Any other failure ends here, including network errors and a null
                            // exception.
                            showAlert("Hubo un error al crear tu cuenta")
                        }
                    }
                }

        } else {
            // Input failures never reach Firebase; only the message is shown.
            showSnackBarMessage(message)
        }
    }
}
