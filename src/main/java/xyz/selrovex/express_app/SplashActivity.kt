package xyz.selrovex.express_app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import java.util.Timer
import java.util.TimerTask

class SplashActivity: AppCompatActivity() {

    private lateinit var mFirebaseAnalytics : FirebaseAnalytics
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {

        // The trace measures only onCreate, not the two-second wait.
        val myTrace: Trace = FirebasePerformance.startTrace("onCreateSplash")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // After 2000 ms LoginActivity opens on the Timer's own thread. The splash then finishes so
        // Back cannot return to it. Leaving the splash first cancels the timer in onDestroy.
        timer.schedule(object : TimerTask(){
            override fun run() {
                val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }, 2000)

        myTrace.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
