package app.book

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.telsaren.BookRepository
import tw.zallevia.voler.protocols.TclCategoryBooksItem

/**
 * Pages a category (BookRepository kind 0) or a series (kind 4) through BookRepository.getListBooks,
 * as pagingSources.SeriesBooksPagingSource does: pages from 1, forward only.
 */
class SeriesBookPagingSource(
    private val siteId: String,
    private val listId: String,
    private val repository: BookRepository
) : PagingSource<Int, TclCategoryBooksItem>() {
    override fun getRefreshKey(state: PagingState<Int, TclCategoryBooksItem>): Int? {
        val anchorPos = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPos)
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TclCategoryBooksItem> {
        val page = params.key ?: 1
        val data = repository.getListBooks(siteId, listId, params.loadSize, page)
        val nextPage = if (params.loadSize * page >= data.total) null else page + 1
        @Suppress("UNCHECKED_CAST")
        return LoadResult.Page(data.data as List<TclCategoryBooksItem>, prevKey = null, nextKey = nextPage)
    }
}
