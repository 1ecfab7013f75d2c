package app.core

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.ListUpdateCallback
import app.bookshelf.ui.ExhibitionGridAdapter

// Holds two values whose meaning depends on [kind].
class DualHolder : ListUpdateCallback {
    public var primary: Any? = null
    public var secondary: Any? = null
    /**
     * Fixed at construction; the adapter constructor sets it to 25.
     */
    public val kind: Int

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Stores the adapter in secondary for its headerCount and, in primary, a callback that
     * forwards notifications to it.
     */
    constructor(adapter: ExhibitionGridAdapter) {
        this.kind = 25
        secondary = adapter
        primary = AdapterListUpdateCallback(adapter)
    }

    /**
     * Every callback casts both fields, so it throws ClassCastException unless they hold these two
     * types, as the adapter constructor arranges.
     */
    override fun onInserted(position: Int, count: Int) {
        // Positions are shifted past the header rows. With the header, position 0 becomes 1.
        val adjusted = position + (secondary as ExhibitionGridAdapter).headerCount
        (primary as AdapterListUpdateCallback).onInserted(adjusted, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        // Uses the same header shift as insertion.
        val adjusted = position + (secondary as ExhibitionGridAdapter).headerCount
        (primary as AdapterListUpdateCallback).onRemoved(adjusted, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        // Both ends shift by the same amount; with two header rows, a move from 0 to 3 is sent as
        // 2 to 5.
        val headerCount = (secondary as ExhibitionGridAdapter).headerCount
        (primary as AdapterListUpdateCallback).onMoved(fromPosition + headerCount, toPosition + headerCount)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        // Only the position shifts; the payload passes through unchanged.
        val adjusted = position + (secondary as ExhibitionGridAdapter).headerCount
        (primary as AdapterListUpdateCallback).onChanged(adjusted, count, payload)
    }
}
