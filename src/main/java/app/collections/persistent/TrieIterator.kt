/*
 * Base iterator that walks a trie depth-first using one TrieNodeStep per level in path: a step's
 * slots before limit are entries to return, and slots from limit to the end of the buffer hold
 * child nodes. advance keeps index on the deepest level that still has an entry, descending
 * through findNext and climbing back up when a level is used up. hasMore turns false once the root
 * level is exhausted.
 */
package app.collections.persistent

abstract class TrieIterator(rootNode: TrieNode, val path: Array<out TrieNodeStep>) : MutableIterator<Any?> {
    var hasMore = true
    var index = 0

    init {
      val rootBuffer = rootNode.buffer
    val dataSize = Integer.bitCount(rootNode.bitmap) * 2
  
      path[0].set(rootBuffer, dataSize, 0)
      advance()
    }

    fun advance() {
        var idx = index
        val currentStep = path[idx]
        if (currentStep.position < currentStep.limit) {
            return  // No need to advance
        }
        while(idx > -1) {
            var nextStep: Int = findNext(idx)
            if (nextStep == -1) {
                val step = path[idx]
                if (step.position < step.buffer.size) {
                    step.position = step.position + 1
                    nextStep = findNext(idx)
                }
            }
            if (nextStep != -1) {
                this.index = nextStep
                return
            }
            if (idx > 0) path[idx - 1].position = path[idx - 1].position + 1
            // The emptied level is reset to the empty node so it holds no stale buffer.
            path[idx].set(TrieNode.EMPTY.buffer, 0, 0)
            idx -= 1
        }
        this.hasMore = false
    }

    fun findNext(i: Int): Int {

        if (path[i].position < path[i].limit) return i

        if (path[i].position < path[i].buffer.size) {
            val node = path[i].buffer[ path[i].position] as TrieNode

            // A child reached from level 6 sits at level 7, where the hash is used up, so its
            // whole buffer is treated as entries.
            if (i == 6) {
                path[i + 1].set( node.buffer , node.buffer.size, 0)
            } else {
                val dataSize = Integer.bitCount(node.bitmap) * 2
                path[i + 1].set(node.buffer, dataSize, 0)
            }

            return findNext(i + 1)
        }
        return -1
    }

    override fun hasNext(): Boolean {
        return hasMore
    }

    override fun next(): Any? {
        if (!hasMore) throw NoSuchElementException()
        val key = path[index].next()
        advance()
        return key
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
