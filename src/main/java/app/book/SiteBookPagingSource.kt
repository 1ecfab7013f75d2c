package app.book

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.telsaren.BookRepository
import tw.zallevia.voler.protocols.TclCategoryBooksItem
import tw.zallevia.voler.protocols.TclPublisherBooksPayloadItem

/**
 * Pages one publisher's books (BookRepository kind 2, getPublisherBooks), pages from 1, forward
 * only. A failed page (offline, error) ends the list.
 */
class SiteBookPagingSource(
    private val siteId: String,
    private val publisherId: Int,
    private val repository: BookRepository
) : PagingSource<Int, TclCategoryBooksItem>() {
    override fun getRefreshKey(state: PagingState<Int, TclCategoryBooksItem>): Int? {
        val anchorPos = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPos)
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TclCategoryBooksItem> {
        val page = params.key ?: 1
        val payload = repository.getPublisherBooks(siteId, publisherId, params.loadSize, page)
            as TclPublisherBooksPayloadItem?
            ?: return LoadResult.Page(emptyList(), prevKey = null, nextKey = null)
        val nextPage = if (page >= payload.pages) null else page + 1
        return LoadResult.Page(payload.books, prevKey = null, nextKey = nextPage)
    }
}
