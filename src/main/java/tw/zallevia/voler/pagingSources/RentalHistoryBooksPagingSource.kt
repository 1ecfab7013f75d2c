/*
 * Feeds the rental history list from RentalHistoryBooksRepository in pages numbered from 1,
 * appending only.
 */
package tw.zallevia.voler.pagingSources

import androidx.paging.PagingSource
import androidx.paging.PagingState

import tw.zallevia.voler.protocols.TclRentingListPayloadItem
import tw.zallevia.voler.repositories.RentalHistoryBooksRepository

class RentalHistoryBooksPagingSource(
    private val repos: RentalHistoryBooksRepository
) : PagingSource<Int, TclRentingListPayloadItem>() {
    override fun getRefreshKey(state: PagingState<Int, TclRentingListPayloadItem>): Int? {
        val anchorPos = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPos)
        // Because prevKey is never set, this returns nextKey minus one, so page 2 when nextKey is
        // 3, or null for a final page.
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TclRentingListPayloadItem> {
        val currentLoadingPageKey = params.key ?: 1
        val data = repos.getData(params.loadSize, currentLoadingPageKey)
        // The product is the number of rows covered through this page; a total of 0 ends paging
        // after page 1.
        val nextPage = if (params.loadSize * currentLoadingPageKey >= data.total)
            null
        else
            currentLoadingPageKey + 1
        // A null prevKey means the list never loads earlier pages.
        return LoadResult.Page(
            data.data,
            prevKey = null,
            nextKey = nextPage
        )
    }
}
