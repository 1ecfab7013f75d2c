/*
 * Shows the splash layout, warms up ChateauxProfiles.lock and starts a profile fetch with a
 * SplashNavigationAction bound to this activity. switchActivity starts a given activity with a
 * fade and closes the splash. If the start fails, it reports to Crashlytics and retries once in a
 * cleared task. It finishes the splash whatever the outcome.
 */
package tw.zallevia.voler

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.controller.SplashNavigationAction
import app.sync.ChateauxProfiles
import app.sync.applyWindowInsets
import app.sync.isTablet
import app.transition.TransitionUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ui.binding.FrameBinding

internal class SplashScreenActivity : AppCompatActivity() {
    private lateinit var binding: FrameBinding

    /**
     * The suppression covers overridePendingTransition, which is used only below API 34. Any
     * exception from the first start is logged with the target's class name and the device make
     * and model before a second start is tried.
     */
    @Suppress("DEPRECATION")
    fun switchActivity(target: Class<*>) {
        try {
            Intent(this, target).let { nextIntent ->
                startActivity(nextIntent)
            }
            // API 34 and above use TransitionUtils; older versions set the fade through the
            // pending transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                TransitionUtils.applyFadeTransition(this)
            } else {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // Finishing removes the splash from the back stack, so back does not return to it.
            finish()
        } catch (e: Exception) {
            Log.e("SplashScreenActivity", "Failed to start activity: ${target.simpleName}", e)

            // Log to Crashlytics
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("target_activity", target.simpleName)
                setCustomKey("device_manufacturer", Build.MANUFACTURER)
                setCustomKey("device_model", Build.MODEL)
                log("SplashScreenActivity.switchActivity failed")
                recordException(e)
            }

            // Try to recover by starting with flags to clear the task
            try {
                Intent(this, target).apply {
                    // NEW_TASK with CLEAR_TASK removes every activity already in the task before
                    // the target starts.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }.let { retryIntent ->
                    startActivity(retryIntent)
                }
                finish()
            } catch (e2: Exception) {
                // Both attempts have failed at this point, yet the splash still finishes so it
                // does not stay on screen.
                Log.e("SplashScreenActivity", "Retry also failed", e2)
                FirebaseCrashlytics.getInstance().recordException(e2)
                // If all fails, at least close the splash screen
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = if (isTablet(this)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_FULL_USER

        val layoutView = layoutInflater.inflate(R.layout.activity_splash_screen, null, false)
        // The null check fails with the message "rootView", and the cast below throws if the
        // layout root is not a FrameLayout.
        val rootView = layoutView
            ?: throw NullPointerException("rootView")
        val frameLayout = rootView as FrameLayout

        this.binding = FrameBinding(frameLayout)
        setContentView(frameLayout)

        applyWindowInsets(window, binding.rootFrame)

        // Warm-up is called first, before the profile fetch starts on the next line.
        ChateauxProfiles.lock.warmUp()

        ChateauxProfiles.fetchProfiles(SplashNavigationAction(this))

    }
}
