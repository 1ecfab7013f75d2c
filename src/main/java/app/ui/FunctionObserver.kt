/*
 * Wraps a function as a LiveData Observer that equals any other Observer adapter holding the same
 * function, so removing an observer built from that function matches it.
 */
package app.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a plain function to a LiveData observer, comparing by the wrapped function.
internal class FunctionObserver(
    private val function: (Any?) -> Any?,
    private val index: Int,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        // index plays no part in equality or the hash.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }
}
