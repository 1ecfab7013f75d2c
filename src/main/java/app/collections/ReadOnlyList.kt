/*
 * Gives read-only list types the element-wise behaviour of List. Iterators come from the list's
 * own iterator classes. equals and hashCode follow the List rules, so this list compares equal to
 * any other List with the same elements in the same order.
 */
package app.collections

public abstract class ReadOnlyList<E> : BindingSource<E>(), List<E> {
    override fun listIterator(): ListIterator<E> = ReadOnlyListIterator(this, 0)

    override fun listIterator(index: Int): ListIterator<E> = ReadOnlyListIterator(this, index)

    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is List<*>) return false
        val size = size
        if (size != other.size) return false
        val otherIterator = other.iterator()
        for (item in this) {
            // Sizes were checked first, so the other iterator cannot run out during this loop.
            if (item != otherIterator.next()) return false
        }
        return true
    }

    /**
     * Same formula as java.util.List.hashCode: [1, 2] gives (1*31+1)*31+2 = 994, and null elements
     * count as 0.
     */
    final override fun hashCode(): Int = fold(1) { hash, item -> hash * 31 + (item?.hashCode() ?: 0) }

    override fun indexOf(element: E): Int {
        forEachIndexed { index, item ->
            if (item == element) return index
        }
        return -1
    }

    override fun iterator(): Iterator<E> = ReadOnlyIterator(this, 0) as Iterator<E>

    override fun lastIndexOf(element: E): Int {
        val iterator = listIterator(size)
        while (iterator.hasPrevious()) {
            if (iterator.previous() == element) {
                // After previous(), nextIndex() is the index of the element just returned. For [a,
                // b, a], lastIndexOf(a) returns 2.
                return iterator.nextIndex()
            }
        }

        return -1
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<E> = ReadOnlySubList(this, fromIndex, toIndex)
}
