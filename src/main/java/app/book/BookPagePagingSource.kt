package app.book

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.telsaren.BookRepository

/**
 * The pages of a bookshelf unit (the collection for BookRepository(1), the rental history for
 * (3)), keyed by 1-based page number, with no backward paging; what CaptchaStateHolder's pager loads.
 */
class BookPagePagingSource(private val repository: BookRepository) : PagingSource<Int, Any>() {
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        val anchor = state.anchorPosition ?: return null
        return state.closestPageToPosition(anchor)?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        val page = params.key ?: 1
        val data = repository.fetchCollectionPage(params.loadSize, page)
        // The last page is the one that reaches the total.
        val next = if (params.loadSize * page >= data.total) null else page + 1
        return LoadResult.Page(data.data.filterNotNull(), null, next)
    }
}
