/*
 * Runs an endlessly repeating colour pulse and hands each interpolated ARGB colour to a
 * caller-supplied callback until stop is called.
 */
package tw.zallevia.voler.cores

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class Blink() {
    /**
     * Holds the animator from the most recent loop call, which is the one stop cancels.
     */
    private var animation: ValueAnimator? = null

    /**
     * Does nothing when the application instance is null. Each 2000 ms cycle goes from blink_start
     * to blink_end and back to blink_start, so the repeats join without a jump.
     */
    fun loop(action: (value: Int) -> Unit) {
        if (TaiwanCloudLibraryApplication.instance != null) {
            val context: Context = TaiwanCloudLibraryApplication.instance!!
            val colorFrom = context.resources.getColor(R.color.blink_start, null)
            val colorTo = context.resources.getColor(R.color.blink_end, null)
            val colorAnimation =
                ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo, colorFrom).apply {
                    duration = 2000 // milliseconds
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener { animator ->
                        action.invoke(animator.animatedValue as Int)
                    }
                }
            animation = colorAnimation
            colorAnimation.start()
        }
    }

    fun stop() {
        animation?.cancel()
    }
}
