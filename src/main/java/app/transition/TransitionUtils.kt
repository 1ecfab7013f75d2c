package app.transition

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi

/** Activity transitions of the start screens. */
object TransitionUtils {
    /** Fades between the closing splash and the next screen (API 34 and up). */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun applyFadeTransition(activity: Activity) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, android.R.anim.fade_in, android.R.anim.fade_out)
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
