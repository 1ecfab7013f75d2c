/*
 * An OnBackPressedCallback whose back action depends on kind and payload. Kind 0 navigates up in a
 * BindSiteActivity and falls back to navigateAfterSignIn. Kind 1 navigates up in MainActivity and
 * otherwise sends the task to the background. Kind 8 consumes the diagnosis result. Every other
 * kind dismisses the payload only when it is an AnnouncementController. setActive keeps the active
 * field, the callback's enabled state and the optional callback in step.
 */
package app.controller

import androidx.activity.OnBackPressedCallback
import app.announcement.AnnouncementController
import java.util.concurrent.CopyOnWriteArrayList
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.fragments.DiagnosisFragment

class ChangeNotifier(active: Boolean) : OnBackPressedCallback(active) {
    @JvmField
    var callback: (() -> Unit)? = null

    @JvmField
    var kind: Int = 0

    @JvmField
    var payload: Any? = null

    @JvmField
    var active: Boolean = active

    @JvmField
    val listeners: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList<Any>()

    /**
     * Starts disabled until setActive(true) is called.
     */
    constructor(kind: Int, payload: Any?, flag: Boolean) : this(false) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Starts enabled.
     */
    constructor(payload: Any?, kind: Int) : this(true) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Sets the active state and notifies the callback, if any.
     */
    fun setActive(value: Boolean) {
        active = value
        // The back dispatcher calls handleOnBackPressed only while isEnabled is true.
        isEnabled = value
        callback?.invoke()
    }

    override fun handleOnBackPressed() {
        when (kind) {
            0 -> {
                val activity = payload as BindSiteActivity
                // navigateUp returns false when there is nothing left to pop.
                if (!activity.navController.navigateUp()) activity.navigateAfterSignIn()
            }
            1 -> {
                val activity = payload as MainActivity
                if (!activity.getNavController().navigateUp()) activity.moveTaskToBack(true)
            }
            // Back while the repair overlay is shown closes it, as its close action does.
            8 -> (payload as DiagnosisFragment).viewModel.consumeResult()
            else -> (payload as? AnnouncementController)?.dismiss()
        }
    }
}
