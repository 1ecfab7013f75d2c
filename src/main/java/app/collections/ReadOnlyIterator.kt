package app.collections

import w.L_2

/**
 * Iterator over a read-only list, an array or an indexed source, chosen by [sink].
 */
open class ReadOnlyIterator(
    val source: Any?,
    val sink: Int,
) : Iterator<Any?> {
    var index: Int = 0

    constructor(array: Array<*>) : this(array, 1)

    /**
     * Returns *`true`* if more elements exist which can be iterated.
     */
    override fun hasNext(): Boolean = when (sink) {
        0 -> this.index < (source as ReadOnlyList<*>).size
        1 -> this.index < (source as Array<*>).size
        else -> this.index < (source as L_2<*>).h()
    }

    override fun next(): Any? = when (sink) {
        0 -> {
            // Throws NoSuchElementException past the end instead of letting get() fail.
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            (source as ReadOnlyList<*>).get(this.index++)
        }
        1 -> try {
            (source as Array<*>)[this.index++]
        } catch (ex: ArrayIndexOutOfBoundsException) {
            // Index goes back to the array size after the failed read, so repeated calls keep
            // throwing NoSuchElementException.
            this.index--
            throw NoSuchElementException(ex.message)
        }
        else -> (source as L_2<*>).i(this.index++)
    }
}
