package app.controller

import androidx.activity.OnBackPressedCallback
import java.util.concurrent.CopyOnWriteArrayList

internal class ChangeNotifier(active: Boolean) : OnBackPressedCallback(active) {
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
     * Starts inactive and ignores flag; the (payload, kind) constructor starts active instead.
     */
    constructor(kind: Int, payload: Any?, flag: Boolean) : this(false) {
        this.kind = kind
        this.payload = payload
    }

    constructor(payload: Any?, kind: Int) : this(true) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Sets the active state and notifies the callback, if any.
     */
    fun setActive(value: Boolean) {
        // The callback runs on every call, even if value is unchanged.
        active = value
        isEnabled = value
        callback?.invoke()
    }

    override fun handleOnBackPressed() {
        // The branches per kind come with their screens: 3, the announcement overlay, dismisses
        // through AnnouncementController once that class is in the build.
        when (kind) {
        }
    }
}
