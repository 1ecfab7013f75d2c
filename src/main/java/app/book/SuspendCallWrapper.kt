package app.book

import app.repair.RepairManager

/**
 * Runs the given suspend block with the store of a [RepairCheckViewModel].
 */
internal class SuspendCallWrapper(
    private val block: suspend (RepairManager) -> Any?,
    private val context: RepairCheckViewModel
) {
    /**
     * The store is read on each call rather than captured once.
     */
    suspend operator fun invoke(): Any? {
        return block(context.store)
    }
}
