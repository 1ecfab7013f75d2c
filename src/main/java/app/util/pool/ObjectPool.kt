/*
 * Holds up to maxSize released objects in a stack for reuse. acquire returns the most recently
 * released object. release and tryRelease push objects only while there is room.
 */
package app.util.pool

class ObjectPool(maxSize: Int = 256) {

    val items: Array<Any?>
    var count = 0

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls(maxSize)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> acquire(): T? {
        if (count > 0) {
            val i = count - 1
            val result = items[i] as T
            items[i] = null
            count--
            return result
        }
        return null
    }

    /**
     * A full pool drops the instance silently. Unlike tryRelease, this does not check for
     * duplicates.
     */
    fun release(instance: BindingSource) {
        if (count < items.size) {
            items[count++] = instance
        }
    }

    fun tryRelease(instance: Any): Boolean {
        // Identity check over the pooled slots only
        if ((0 until count).any { items[it] === instance }) {
            error("Already in the pool!")
        }
        if (count < items.size) {
            items[count++] = instance
            return true
        }
        return false
    }
}
