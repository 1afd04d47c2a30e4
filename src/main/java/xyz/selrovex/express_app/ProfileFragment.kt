/*
 * Shows the profile screen and wires its contact, social and logout controls. After the activity
 * is created, loadListeners looks each control up in the inflated view and attaches a click
 * handler. The WhatsApp and Instagram handlers open web links with ACTION_VIEW, the email handler
 * opens a chooser, and logout signs out of FirebaseAuth before opening LoginActivity. The
 * Instagram handler first targets the Instagram app and falls back to any browser when
 * isIntentAvailable finds no activity for that intent.
 */
package xyz.selrovex.express_app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.vallen.almacen.BaseFragment

class ProfileFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The Performance trace wraps super and loadListeners, so the measured time includes
        // attaching every listener.
        val myTrace = FirebasePerformance.getInstance().newTrace("onCreateProfile")
        myTrace.start()
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, because it reads view with !! and needs the inflated layout.
        loadListeners()
        myTrace.stop()
    }

    fun loadListeners() {
        val whatsapp = view!!.findViewById<ImageView>(R.id.whatsappView)
        whatsapp?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A failure to start the activity is caught and sent to Crashlytics rather than
                // crashing the fragment.
                try {
                    val phoneNumber = "5210000000000"
                    val url = "https://api.whatsapp.com/send?phone=$phoneNumber"
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        })

        val instagramButton = view!!.findViewById<Button>(R.id.instagramButton)
        instagramButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val uri = Uri.parse("https://www.instagram.com/demo_store/")
                val likeIng = Intent(Intent.ACTION_VIEW, uri)

                // Restricting the intent to this package makes it resolve only if the Instagram
                // app is installed.
                likeIng.setPackage("com.instagram.android")

                if (isIntentAvailable(activity, likeIng)) {
                    startActivity(likeIng)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/demo_store/")))
                }
            }
        })

        val logoutButton = view!!.findViewById<Button>(R.id.logoutButton)
        logoutButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FirebaseAuth.getInstance().signOut()

                (activity as? TabsActivity)?.finish()

                // The hosting TabsActivity is finished first, so after sign-out the login screen
                // is the only screen left open.
                val i = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(i)
            }
        })

        val emailButton = view!!.findViewById<Button>(R.id.emailButton)
        emailButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@sample-store.example", null))

                startActivity(Intent.createChooser(emailIntent, "Enviar correo"))
            }
        })
    }

    private fun isIntentAvailable(ctx: Context?, intent: Intent): Boolean {
        val packageManager = ctx?.packageManager
        val list = packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // A null context, a null package manager or an empty result all count as unavailable.
        return list != null && list.size > 0
    }
}
