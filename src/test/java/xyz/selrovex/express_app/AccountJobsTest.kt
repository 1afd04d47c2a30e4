/*
 * Drives the account screens under Robolectric: the splash handover to login, forwarding of a
 * signed-in user, sign-up and sign-in with their validation messages, password recovery and log
 * out. Each test starts from freshState(), builds the activity it needs with setup(), and reads
 * the result from the activity it would start next, its finishing flag, snackbars, toasts, alert
 * dialogs and the current FirebaseAuth user. Tests that need an existing account create it with
 * account() and then sign in with the password "secreto1".
 */
package xyz.selrovex.express_app

import android.app.Dialog
import android.content.DialogInterface

import com.google.firebase.auth.FirebaseAuth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Start, sign up, sign in, recover password and log out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun setUp() = freshState()

    /**
     * Builds the login screen through the full create, start and resume sequence and returns the
     * activity; with a signed-in user it finishes at once, as signedInUserIsForwardedToTabs
     * checks.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun signUp() = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()

    @Test
    fun splashHandsOverToLoginAfterTwoSeconds() {
        // Just after setup nothing has started yet, because the handover runs on a delay; the test
        // waits up to 4000 ms for the splash to finish and only then checks that login is the next
        // screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(shadowOf(splash).peekNextStartedActivity())
        waitUntil("the splash to hand over", 4000) { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        val login = login()
        assertFalse(login.isFinishing)
        // The login screen shows its three actions and the version text.
        assertTrue(texts(login.window.decorView).containsAll(listOf("Iniciar sesión", "Crear cuenta", "Recuperar contraseña", "Versión: 1.0.6")))

        // A second splash is left with Back before its delay runs out: it finishes and is
        // destroyed, and even after 2500 ms and an idle looper no login is started, so leaving the
        // splash cancels the pending handover.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        left.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(left.get().isFinishing)
        left.pause().stop().destroy()
        Thread.sleep(2500)
        idle()
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun signedInUserIsForwardedToTabs() {
        signedIn()
        val login = login()
        assertTrue(login.isFinishing)
        assertEquals(TabsActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun signUpOpensTabsSignedIn() {
        val login = login()
        login.click(R.id.signUpButton)
        assertEquals(SignUpActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        val screen = signUp()
        // The address carries System.nanoTime(), so each run signs up with an address that no
        // earlier run used.
        screen.type(R.id.emailET, "nuevo${System.nanoTime()}@correo.mx")
        screen.type(R.id.passwordET, "secreto1")
        screen.click(R.id.signUpButton)
        // Success finishes the sign-up screen, starts the tabs and leaves a current user.
        assertTrue(screen.isFinishing)
        assertEquals(TabsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertNotNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signUpFailuresShowTheirMessages() {
        val taken = account()
        val screen = signUp()
        // The email is checked before the password, each empty field failing with its own
        // snackbar.
        screen.click(R.id.signUpButton)
        assertEquals("Ingresa tu email", screen.snackbar())
        screen.type(R.id.emailET, "ana@correo.mx")
        screen.click(R.id.signUpButton)
        assertEquals("Ingresa tu contraseña", screen.snackbar())

        // Refusals come as alerts: an address already registered, a five-letter password and an
        // address without "@" each give their own message, while the screen stays open and nobody
        // is signed in.
        for ((email, password, alert) in listOf(
            Triple(taken, "secreto1", "El correo electrónico ya esta en uso"),
            Triple("ana@correo.mx", "corta", "Error. Usa una contraseña más segura"),
            Triple("ana-correo.mx", "secreto1", "Error. Verifica tu correo electrónico"))) {
            screen.type(R.id.emailET, email)
            screen.type(R.id.passwordET, password)
            screen.click(R.id.signUpButton)
            assertEquals(alert, alertMessage())
        }
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun signInOpensTabs() {
        val email = account()
        val screen = login()
        screen.type(R.id.emailET, email)
        screen.type(R.id.passwordET, "secreto1")
        screen.click(R.id.loginButton)
        assertTrue(screen.isFinishing)
        assertEquals(TabsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun signInFailuresShowTheirMessages() {
        val email = account()
        val screen = login()
        // With only a password typed, the email message shows, so the empty-field checks run email
        // first here too.
        screen.type(R.id.passwordET, "secreto1")
        screen.click(R.id.loginButton)
        assertEquals("Ingresa tu email", screen.snackbar())
        screen.type(R.id.emailET, email)
        screen.type(R.id.passwordET, "")
        screen.click(R.id.loginButton)
        assertEquals("Ingresa tu contraseña", screen.snackbar())

        // A wrong password for a known address and an unknown address give different alerts;
        // neither signs in nor starts a screen, and nothing is logged under the Crashlytics tag.
        screen.type(R.id.passwordET, "otra-clave")
        screen.click(R.id.loginButton)
        assertEquals("Error. Verifica tu correo electrónico", alertMessage())
        screen.type(R.id.emailET, "nadie@correo.mx")
        screen.click(R.id.loginButton)
        assertEquals("Correo inválido", alertMessage())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
    }

    @Test
    fun recoverPasswordChecksTheAddressThenAsks() {
        val email = account()
        val screen = login()
        // Recovery checks locally and answers with toasts: the empty field first, then an address
        // such as "ana@correo", which the screen refuses as invalid.
        screen.click(R.id.recoverButton)
        assertEquals("Escribe tu correo electrónico", ShadowToast.getTextOfLatestToast())
        screen.type(R.id.emailET, "ana@correo")
        screen.click(R.id.recoverButton)
        assertEquals("Escribe tu correo electrónico válido", ShadowToast.getTextOfLatestToast())

        screen.type(R.id.emailET, email)
        // The click goes straight to the view, so the progress dialog can be seen still showing;
        // idle() then lets the request finish, which hides it and shows the success alert.
        screen.findViewById<android.view.View>(R.id.recoverButton).performClick()
        val hud: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)
        idle()
        assertFalse(hud.isShowing)
        assertEquals("Revisa tu correo electrónico para recuperar tu contraseña", alertMessage())

        // An unknown address gives an alert, and its positive button closes it.
        screen.type(R.id.emailET, "nadie@correo.mx")
        screen.click(R.id.recoverButton)
        assertEquals("Correo inválido", alertMessage())
        latestAlert()!!.press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(latestAlert()!!.isShowing)
    }

    @Test
    fun logOutReturnsToLoginAndStaysThere() {
        // Log out clears the user and finishes the tabs into login, and a new login screen then
        // stays open instead of forwarding back to the tabs.
        signedIn()
        val tabs = launchTabs()
        tabs.click(R.id.logoutButton)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(tabs.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(tabs).nextStartedActivity.component?.className)
        val login = login()
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
