/*
 * Runs an endlessly repeating pulse between two loading colors and passes each frame's color to a
 * callback. The untyped animator field holds either the running ValueAnimator or, after the kind
 * constructor, a directory or an empty map. startPulse replaces whatever the field held.
 */
package app.sync

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator

import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class LoadingPulse() {
    var animator: Any? = null

    // Kind 1 holds the external "Books" directory, any other kind an empty map.
    constructor(kind: Int) : this() {
        animator =
            when (kind) {
                1 -> TaiwanCloudLibraryApplication.appContext().getExternalFilesDir("Books")
                else -> HashMap<Any?, Any?>()
            }
    }

    fun startPulse(onUpdate: (Int) -> Unit) {
        val ctx = TaiwanCloudLibraryApplication.instance
        val r = ctx.resources
        val deep = r.getColor(R.color.loading_pulse_blue_deep, null)
        val light = r.getColor(R.color.loading_pulse_blue_light, null)
        // The color runs deep, then light, then deep over 2000 ms and repeats without end. Nothing
        // in this class cancels it.
        animator =
            ValueAnimator.ofObject(ArgbEvaluator(), deep, light, deep).apply {
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
                // ArgbEvaluator produces a packed ARGB Int, so the cast matches the values given
                // to ofObject.
                addUpdateListener { onUpdate.invoke(it.animatedValue as Int) }
                start()
            }
    }

    companion object {
        @Volatile
        var primaryInstance: LoadingPulse? = null

        @Volatile
        var secondaryInstance: LoadingPulse? = null
    }
}
