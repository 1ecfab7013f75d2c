package app.book

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits null first, then the total reported by a one-item page request
 * for the category.
 */
class PagedTotalCollector(
    private val viewModel: CategoryViewModel,
    private val categoryId: String
) {
    suspend fun emitTo(collector: FlowCollector<Int?>) {
        // Null goes out first, so collectors see a loading state before the count arrives.
        collector.emit(null)
        // Only the reported total is used; the returned page of books is not read.
        val paged = viewModel.repository.getListBooks(viewModel.mid, categoryId, 1, 1)
        collector.emit(paged.total)
    }
}
