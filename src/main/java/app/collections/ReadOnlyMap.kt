/*
 * Supplies Map behaviour for maps that are really PersistentMap instances. size, isEmpty, entries,
 * keys and values all cast this to PersistentMap, so a subclass that is not one fails on those
 * members. Equality follows the Map contract: same size and every entry of the other map matched
 * here.
 */
package app.collections

import app.collections.persistent.PersistentMap
import app.collections.persistent.PersistentMapValues
import app.collections.persistent.PersistentMapView

public abstract class ReadOnlyMap<K : Any, V> : Map<K, V> {
    override fun containsValue(value: V): Boolean = entries.any { it.value == value }

    final override val entries: Set<Map.Entry<K, V>>
        get() = PersistentMapView(this as PersistentMap<K, V>, 0) as Set<Map.Entry<K, V>>

    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Map<*, *>) return false
        // Comparing counts first lets the loop check only one direction. Equal sizes plus every
        // other entry being found here means both maps hold the same entries.
        if ((this as PersistentMap<K, V>).count != other.size) return false
        return other.entries.all { entry ->
            entry != null && run {
                val key = entry.key
                val value = entry.value
                val ownValue = get(key as K)
                // A null value matches only if the key is actually present, so a missing key is
                // not mistaken for a key mapped to null.
                value == ownValue && (ownValue != null || containsKey(key as K))
            }
        }
    }

    /**
     * Delegates to the entry set, so the result matches other maps with the same entries.
     */
    final override fun hashCode(): Int = entries.hashCode()

    final override fun isEmpty(): Boolean = (this as PersistentMap<K, V>).count == 0

    final override val keys: Set<K>
        get() = PersistentMapView(this as PersistentMap<K, V>, 1) as Set<K>

    final override val size: Int
        get() = (this as PersistentMap<K, V>).count

    /**
     * Joins the entries with ", " inside braces, formatting each entry through the dispatcher
     * built with code 1.
     */
    final override fun toString(): String = entries.joinToString(
        ", ",
        "{",
        "}",
        transform = CallbackDispatcher(this, 1) as (Map.Entry<K, V>) -> CharSequence
    )

    final override val values: Collection<V>
        get() = PersistentMapValues(this as PersistentMap<K, V>)
}
