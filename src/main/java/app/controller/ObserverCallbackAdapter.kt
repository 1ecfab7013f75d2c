/*
 * Wraps a Kotlin function so it can be registered as an Observer, passing each notified value
 * straight to callback. Implementing FunctionAdapter lets equals compare against the
 * functionDelegate of another adapter, so separately built adapters around the same function are
 * interchangeable wherever observers are matched by equality. kind only chooses a branch:
 * onChanged, equals, hashCode and getFunctionDelegate give the same result for every kind value.
 */
package app.controller

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Exposes [callback] as an [Observer]. Every [kind] behaves the same; two adapters
 * are equal when they wrap equal callbacks.
 */
class ObserverCallbackAdapter(
    val callback: (Any?) -> Any?,
    val kind: Int,
) : Observer<Any?>, FunctionAdapter {

    /**
     * The callback's return value is discarded, and value may be null.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> callback.invoke(value)
            1 -> callback.invoke(value)
            2 -> callback.invoke(value)
            3 -> callback.invoke(value)
            4 -> callback.invoke(value)
            5 -> callback.invoke(value)
            6 -> callback.invoke(value)
            7 -> callback.invoke(value)
            8 -> callback.invoke(value)
            9 -> callback.invoke(value)
            10 -> callback.invoke(value)
            else -> callback.invoke(value)
        }
    }

    /**
     * kind and the other object's concrete class are not compared. An adapter with kind 0 and one
     * with kind 7 around the same callback are equal, as is any Observer-plus-FunctionAdapter
     * whose delegate equals callback.
     */
    override fun equals(other: Any?): Boolean {
        when (kind) {
            0 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            1 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            2 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            3 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            4 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            5 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            6 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            7 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            8 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            9 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            10 -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
            else -> return other is Observer<*> && other is FunctionAdapter && callback == other.functionDelegate
        }
    }

    /**
     * The hash comes from callback alone, matching equals, which also ignores kind.
     */
    override fun hashCode(): Int {
        when (kind) {
            0 -> return callback.hashCode()
            1 -> return callback.hashCode()
            2 -> return callback.hashCode()
            3 -> return callback.hashCode()
            4 -> return callback.hashCode()
            5 -> return callback.hashCode()
            6 -> return callback.hashCode()
            7 -> return callback.hashCode()
            8 -> return callback.hashCode()
            9 -> return callback.hashCode()
            10 -> return callback.hashCode()
            else -> return callback.hashCode()
        }
    }

    /**
     * Other adapters' equals read this value, so it must stay the same object as callback.
     */
    override fun getFunctionDelegate(): Function<*> =
        when (kind) {
            0 -> callback
            1 -> callback
            2 -> callback
            3 -> callback
            4 -> callback
            5 -> callback
            6 -> callback
            7 -> callback
            8 -> callback
            9 -> callback
            10 -> callback
            else -> callback
        }
}
