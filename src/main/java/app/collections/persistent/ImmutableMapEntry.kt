/*
 * A read-only key/value pair whose equality, hash and text form follow the Map.Entry rules, so it
 * compares equal to any other entry with the same key and value.
 */
package app.collections.persistent

open class ImmutableMapEntry(final override val key: Any?, override val value: Any?) : MutableMap.MutableEntry<Any?, Any?> {

    override fun setValue(newValue: Any?): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    final override fun hashCode(): Int {
        val keyHash = key?.hashCode() ?: 0
        val valueHash = value?.hashCode() ?: 0
        // Null parts hash as 0, so an entry null=7 hashes to 0 xor 7 = 7.
        return keyHash xor valueHash
    }

    final override fun equals(other: Any?): Boolean {
        return (other is Map.Entry<*, *>) && (other.key == key) && (other.value == value)
    }

    final override fun toString(): String {
        return "$key=$value"
    }
}
