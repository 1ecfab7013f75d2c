/*
 * Links the scan fragment's camera source to the lifecycle of a preview surface. Creation and
 * every size or format change start the source on the given holder, and destruction stops it. The
 * fragment owns the source and this class only reads it at each event.
 */
package app.ui

import android.util.Log
import android.view.SurfaceHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import tw.zallevia.voler.fragments.ScanBindingFragment

/**
 * Surface callback for the scanner's camera preview. Starts the fragment's camera source
 * on surface creation/change and stops it on destruction. Start failures are logged to Crashlytics.
 */
class CameraSurfaceCallback(private val fragment: ScanBindingFragment) : SurfaceHolder.Callback {

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        try {
            // Expects cameraSource to be set already, since the !! throws if it is null. Only
            // IOException is caught here, so any other exception reaches the caller of the
            // callback.
            fragment.cameraSource!!.start(holder)
        } catch (ioe: IOException) {
            Log.e("ScanBindingFragment", "Failed to start camera on surfaceChanged", ioe)
            FirebaseCrashlytics.getInstance().log("Camera failed to start on surfaceChanged")
            FirebaseCrashlytics.getInstance().recordException(ioe)
            ioe.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            fragment.cameraSource!!.start(holder)
        } catch (ioe: IOException) {
            Log.e("ScanBindingFragment", "Failed to start camera on surfaceCreated", ioe)
            FirebaseCrashlytics.getInstance().log("Camera failed to start on surfaceCreated")
            FirebaseCrashlytics.getInstance().recordException(ioe)
            ioe.printStackTrace()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The null-tolerant call lets destruction pass quietly when no source was ever assigned.
        fragment.cameraSource?.stop()
    }
}
