package app.controller

import java.util.concurrent.CopyOnWriteArrayList

internal class ChangeNotifier(active: Boolean) {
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
        callback?.invoke()
    }
}
