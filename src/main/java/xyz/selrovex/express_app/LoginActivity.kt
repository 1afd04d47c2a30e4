/*
 * Login screen built on FirebaseAuth email and password. onCreate wraps setup in a performance
 * trace, wires the buttons and, if Firebase already holds a signed-in user, jumps straight to
 * TabsActivity and finishes. Login checks for empty fields, shows a progress HUD, signs in and on
 * success moves to TabsActivity and finishes so Back does not return here. Password recovery
 * checks the email's format, sends Firebase's reset mail and maps each auth exception type to a
 * Spanish alert. The hud field is shared by both flows and dismissed in their completion
 * callbacks.
 */
package xyz.selrovex.express_app

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.perf.FirebasePerformance
import com.kaopiz.kprogresshud.KProgressHUD
import com.vallen.almacen.BaseActivity

import xyz.selrovex.express_app.Utility.LogUtility

class LoginActivity : BaseActivity() {

    /**
     * Null until the first login or recovery; each flow replaces it with a new HUD and dismisses
     * it when its task completes.
     */
    var hud : KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Started before super.onCreate and stopped at the end, so the trace measures the whole
        // screen setup.
        val trace = FirebasePerformance.startTrace("onCreateLogin")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        loadViews()
        loadVars()
        loadListeners()


        // Si ya hay sesion, pasar a pantalla principal
        validateSession()


        // Still runs when validateSession has called finish(), since finish() only schedules
        // closing and onCreate continues.
        checkPushToken()

        trace.stop()


    }

    fun loadViews() {

        findViewById<TextView>(R.id.textViewAppVersion)?.text = "Versión: 1.0.6"

    }

    fun loadVars() {

    }

    fun loadListeners() {

        // ?. skips wiring if a button is missing from the layout.
        findViewById<Button>(R.id.loginButton)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                loginPressed()

            }

        })

        findViewById<Button>(R.id.signUpButton)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                val intent = Intent(this@LoginActivity, SignUpActivity::class.java)
                startActivity(intent)

            }

        })

        findViewById<Button>(R.id.recoverButton)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                recoverPressed()

            }

        })


    }

    /**
     * A non-null currentUser means a stored Firebase session; finish() removes the login screen
     * from the back stack.
     */
    fun validateSession() {
        var auth = FirebaseAuth.getInstance()

        val currentUser = auth.currentUser
        if (currentUser != null) {

            val intent = Intent(this, TabsActivity::class.java)
            startActivity(intent)
            finish()

        }

    }

    fun recoverPressed() {

        val email = findViewById<TextInputEditText>(R.id.emailET).text.toString()

        // Either failed check shows a toast and returns before any HUD appears.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "Escribe tu correo electrónico", Toast.LENGTH_LONG).show()
            return
        }

        if (!email.isEmailValid()) {
            Toast.makeText(this, "Escribe tu correo electrónico válido", Toast.LENGTH_LONG).show()
            return
        }

        hud = KProgressHUD.create(this@LoginActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Recuperando contraseña")
                .setMaxProgress(100)
                .show()

        // Registered without an Activity argument, so unlike the sign-in listener it is not tied
        // to this activity's lifecycle.
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(object: OnCompleteListener<Void> {

            override fun onComplete(task: Task<Void>) {

                hud?.dismiss()

                // Exception types are checked in order and the first match wins; any other
                // exception, or none, gets the generic message.
                if (task.isSuccessful) {

                    showAlert("Revisa tu correo electrónico para recuperar tu contraseña")

                } else {

                    val e = task.getException()

                    if(e is FirebaseAuthEmailException)
                    {
                        LogUtility.logMessage(e.toString())
                        showAlert("Verifica tu correo electrónico")
                    }
                    else if (e is FirebaseAuthUserCollisionException)
                    {
                        showAlert("El correo electrónico ya esta en uso")
                    }
                    else if (e is FirebaseAuthWeakPasswordException)
                    {
                        showAlert("Error. Usa una contraseña más segura")
                    }
                    else if (e is FirebaseAuthInvalidUserException)
                    {
                        showAlert("Correo inválido")
                    }
                    else if (e is FirebaseAuthInvalidCredentialsException)
                    {
                        showAlert("Error. Verifica tu correo electrónico")
                    }
                    else
                    {
                        showAlert("Hubo un error al iniciar sesión")
                    }

                }

            }

        })

    }

    fun loginPressed() {

        val email = findViewById<TextInputEditText>(R.id.emailET).text.toString()
        var password = findViewById<TextInputEditText>(R.id.passwordET).text.toString()

        // Only the last failed check survives: with both fields empty, the email message is shown
        // because its check runs second.
        var errorsFound = ""
        if (TextUtils.isEmpty(password)) {
            errorsFound = "Ingresa tu contraseña"
        }

        if (TextUtils.isEmpty(email)) {
            errorsFound = "Ingresa tu email"
        }

        // A non-empty errorsFound means a check failed, and the sign-in is never started.
        if (!TextUtils.isEmpty(errorsFound)) {
            showSnackBarMessage(errorsFound)
            return
        }

        hud = KProgressHUD.create(this@LoginActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Iniciando sesión...")
                .setMaxProgress(100)
                .show()

        LogUtility.logMessage("Signup: $email")

        // Registered with this activity, so the Tasks API drops the listener when the activity
        // stops.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, object: OnCompleteListener<AuthResult> {

                    override fun onComplete(task: Task<AuthResult>) {

                        hud?.dismiss()

                        // Success replaces the login screen with TabsActivity, just as
                        // validateSession does for an existing session.
                        if (task.isSuccessful) {

                            // Pasar pantalla feed o restaurantes
                            val intent = Intent(this@LoginActivity, TabsActivity::class.java)
                            startActivity(intent)
                            finish()

                        } else {

                            val e = task.getException()
                            // Same exception-to-alert mapping as recoverPressed, checked in the
                            // same order.
                            if(e is FirebaseAuthEmailException)
                            {
                                LogUtility.logMessage(e.toString())
                                showAlert("Verifica tu correo electrónico")
                            }
                            else if (e is FirebaseAuthUserCollisionException)
                            {
                                showAlert("El correo electrónico ya esta en uso")
                            }
                            else if (e is FirebaseAuthWeakPasswordException)
                            {
                                showAlert("Error. Usa una contraseña más segura")
                            }
                            else if (e is FirebaseAuthInvalidUserException)
                            {
                                showAlert("Correo inválido")
                            }
                            else if (e is FirebaseAuthInvalidCredentialsException)
                            {
                                showAlert("Error. Verifica tu correo electrónico")
                            }
                            else
                            {
                                showAlert("Hubo un error al iniciar sesión")
                            }


                        }
                    }

                })

    }

}

/**
 * Empty strings give false; otherwise the whole string must match Android's EMAIL_ADDRESS pattern,
 * so "user@" gives false.
 */
fun String.isEmailValid(): Boolean {

    // The double negation reduces to "not empty and matches the pattern".
    return !(TextUtils.isEmpty(this) || !Patterns.EMAIL_ADDRESS.matcher(this).matches())
}
