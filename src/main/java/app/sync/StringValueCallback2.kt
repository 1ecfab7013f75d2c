package app.sync

import android.webkit.ValueCallback

/**
 * ValueCallback that forwards the received string to [callback].
 *
 * @param callback Function to invoke with the result string
 */
class StringValueCallback2(val callback: (String) -> Unit) : ValueCallback<String> {
    /**
     * The value is passed on unchanged, on the thread that delivered it.
     */
    override fun onReceiveValue(value: String) {
        callback.invoke(value)
    }
}
