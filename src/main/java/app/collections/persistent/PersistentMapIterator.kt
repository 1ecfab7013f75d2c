/*
 * Walks the keys of a PersistentHashMap through its trie and adds fail-fast checking and removal.
 * Each next compares the map's modCount with a snapshot and remembers the key it is about to
 * return. remove deletes that key through the map; then, if more keys remain, it rebuilds the path
 * by descending from the new root to the key due next, and takes a fresh modCount snapshot.
 */
package app.collections.persistent

import app.util2.AppUtils
import java.util.ConcurrentModificationException

open class PersistentMapIterator(val map: PersistentHashMap, rootNodeStep: Array<TrieNodeStep>) : TrieIterator(map.root, rootNodeStep) {
    var modCount = map.modCount
    var canRemove = false
    var lastKey: Any? = null

    final override fun next(): Any? {
        if (map.modCount != modCount) throw ConcurrentModificationException()
        if (!hasNext()) throw NoSuchElementException()
        val step = path[index]
        this.lastKey = step.buffer[step.position]
        this.canRemove = true
        return super.next()
    }

    fun descend(hash: Int, node: TrieNode, key: Any?, depth: Int) {
        val currentPath = path

        // Past depth 6 the hash bits are used up, so the node is scanned as a flat run of
        // key/value pairs, stepping two slots at a time until the key is found.
        if (depth * 5 > 30) {
            currentPath[depth].set(node.buffer, node.buffer.size, 0)
            while (currentPath[depth].buffer[currentPath[depth].position] != key) {
                currentPath[depth].position = currentPath[depth].position + 2
            }
            index = depth
            return
        }
        val position = 1 shl AppUtils.indexSegment(hash, depth * 5)
        if (node.hasBit(position)) {
            val dataIndex = node.dataIndex(position)
            // Twice the bitmap's bit count marks where the entry slots end, matching the limit
            // TrieIterator uses for each level.
            val dataMapSize = Integer.bitCount(node.bitmap) * 2
            currentPath[depth].set(node.buffer, dataMapSize, dataIndex)
            index = depth
        } else {
            val nodeIndexValue = node.nodeIndex(position)
            val childNode = node.nodeAt(nodeIndexValue)
            val nodeMapSize = Integer.bitCount(node.bitmap) * 2
            currentPath[depth].set(node.buffer, nodeMapSize, nodeIndexValue)
            descend(hash, childNode, key, depth + 1)
        }
    }

    final override fun remove() {
        if (!canRemove) throw IllegalStateException()
        if (hasNext()) {
            if (!hasNext()) throw NoSuchElementException()
            val currentPath = path[index]
            // The key due next is read before the removal, because removing can reshape the trie
            // and leave the current path pointing at stale buffers.
            val key = currentPath.buffer[currentPath.position]
            (map as MutableMap<Any?, Any?>).remove(lastKey)
            descend(key?.hashCode() ?: 0, map.root, key, 0)
        } else {
            (map as MutableMap<Any?, Any?>).remove(lastKey)
        }
        lastKey = null
        canRemove = false
        modCount = map.modCount
    }
}
