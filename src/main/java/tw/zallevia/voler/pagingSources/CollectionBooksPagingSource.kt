/*
 * Supplies collected books page by page from CollectionBooksRepository, keyed by 1-based page
 * number, with no backward paging.
 */
package tw.zallevia.voler.pagingSources

import androidx.paging.PagingSource
import androidx.paging.PagingState

import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.repositories.CollectionBooksRepository

class CollectionBooksPagingSource(
    private val repos: CollectionBooksRepository
) : PagingSource<Int, CollectionBookItemModel>() {
    override fun getRefreshKey(state: PagingState<Int, CollectionBookItemModel>): Int? {
        val anchorPos = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPos)
        // With prevKey always null, the key is the anchor page's nextKey minus one; an anchor on
        // the last page gives null, so refresh starts at page 1.
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CollectionBookItemModel> {
        // A null key marks the first load.
        val currentLoadingPageKey = params.key ?: 1
        val data = repos.getData(params.loadSize, currentLoadingPageKey)
        // loadSize 10 on page 5 with total 50 reaches 50 and ends paging; with total 51, page 6 is
        // requested.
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
