/*
 * Pages search hits from SearchRepository, which receives only the page size and a 1-based page
 * number, with no query argument passed from here.
 */
package tw.zallevia.voler.pagingSources

import androidx.paging.PagingSource
import androidx.paging.PagingState

import tw.zallevia.voler.protocols.TclSearchPayloadHitItem
import tw.zallevia.voler.repositories.SearchRepository

class SearchPagingSource(
    private val repos: SearchRepository
) : PagingSource<Int, TclSearchPayloadHitItem>() {
    override fun getRefreshKey(state: PagingState<Int, TclSearchPayloadHitItem>): Int? {
        val anchorPos = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPos)
        // prevKey is always null, so the key comes from nextKey minus one; it is null when the
        // anchor is on the final page.
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TclSearchPayloadHitItem> {
        val currentLoadingPageKey = params.key ?: 1
        val data = repos.getData(params.loadSize, currentLoadingPageKey)
        // loadSize 30 on page 2 with total 45 gives 60 >= 45, so page 2 is the last one.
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
