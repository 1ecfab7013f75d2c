/*
 * Pages the books of one series on one site from SeriesBooksRepository, returning the same item
 * type as category listings, with page numbers starting at 1 and forward loading only.
 */
package tw.zallevia.voler.pagingSources

import androidx.paging.PagingSource
import androidx.paging.PagingState

import tw.zallevia.voler.protocols.TclCategoryBooksItem
import tw.zallevia.voler.repositories.SeriesBooksRepository

class SeriesBooksPagingSource(
    private val siteId: String,
    private val series: String,
    private val repos: SeriesBooksRepository
) : PagingSource<Int, TclCategoryBooksItem>() {
    override fun getRefreshKey(state: PagingState<Int, TclCategoryBooksItem>): Int? {
        val anchorPos = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPos)
        // With no prevKey ever set, this is nextKey minus one, or null for the last page, which
        // makes refresh restart at page 1.
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TclCategoryBooksItem> {
        val currentLoadingPageKey = params.key ?: 1
        val data = repos.getData(siteId, series, params.loadSize, currentLoadingPageKey)
        // loadSize 25 on page 1 with total 25 stops at once; with total 26, page 2 is requested.
        val nextPage = if (params.loadSize * currentLoadingPageKey >= data.total)
            null
        else
            currentLoadingPageKey + 1
        return LoadResult.Page(
            data.data,
            prevKey = null,
            nextKey = nextPage
        )
    }
}
