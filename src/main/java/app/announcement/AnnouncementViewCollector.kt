/*
 * Turns each presentation emitted by the controller into a full-size Compose overlay on the
 * container, replacing any earlier overlay. A non-null value enables the back callback, hides the
 * soft keyboard and adds a new ComposeView raised in Z. A null value only disables the callback
 * and removes the current overlay. viewHolder carries the current overlay between emissions, so
 * this collector keeps at most one attached.
 */
package app.announcement

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import app.controller.ChangeNotifier
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class AnnouncementViewCollector(
    private val backCallback: ChangeNotifier,
    private val viewHolder: Ref.ObjectRef<ComposeView?>,
    private val container: ViewGroup,
    private val activity: ComponentActivity,
    private val viewModel: AnnouncementController,
) : FlowCollector<Presentation?> {

    override suspend fun emit(value: Presentation?) {
        val p = value
        backCallback.setActive(p != null)
        
        // The old overlay is removed from its parent and the holder is cleared before the null
        // check, so a null emission hides the announcement with no further call.
        viewHolder.element?.let { old ->
            (old.parent as? ViewGroup)?.removeView(old)
        }
        viewHolder.element = null
        
        if (p == null) return
        
        // Below API 30 the insets controller is built from the hosting activity's window
        val c = container
        // If the wrapper chain reaches a non-wrapper context without finding an Activity, or that
        // Activity has no window, the controller stays null and the keyboard is left as it is.
        val insetsController = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            ViewCompat.getWindowInsetsController(c)
        } else {
            var ctx: Context = c.context
            var wc: WindowInsetsControllerCompat? = null
            while (ctx is ContextWrapper) {
                if (ctx is Activity) {
                    val win = ctx.window
                    if (win != null) wc = WindowInsetsControllerCompat(win, c)
                    break
                }
                ctx = ctx.baseContext
            }
            wc
        }
        insetsController?.hide(WindowInsetsCompat.Type.ime())
        
        // Overlay
        val overlay = ComposeView(activity)
        // This converts 200dp to pixels, for example 400px at density 2.0, so the overlay draws
        // above sibling views with lower elevation.
        overlay.translationZ = 200f * overlay.resources.displayMetrics.density
        
        overlay.setContent { FragmentComposeLambda(0, p, viewModel).invoke(currentComposer, 0) }
        c.addView(overlay, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        // The overlay is stored only after addView, so the next emission removes exactly this
        // view.
        viewHolder.element = overlay
    }
}
