/*
 * Pages the books of one category on one site through CategoryBooksRepository, using 1-based page
 * numbers as keys and loading forward only.
 */
package tw.zallevia.voler.pagingSources

import androidx.paging.PagingSource
import androidx.paging.PagingState

import tw.zallevia.voler.protocols.TclCategoryBooksItem
import tw.zallevia.voler.repositories.CategoryBooksRepository

class CategoryBooksPagingSource(
    private val siteId: String,
    private val categoryId: String,
    private val repos: CategoryBooksRepository,
) : PagingSource<Int, TclCategoryBooksItem>() {

    override fun getRefreshKey(state: PagingState<Int, TclCategoryBooksItem>): Int? {
        val anchorPosition = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPosition)
        // Since prevKey is always null here, this yields the anchor page's nextKey minus one, so 3
        // gives 2; on the last page both keys are null and refresh starts again from page 1.
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TclCategoryBooksItem> {
        val currentLoadingPageKey = params.key ?: 1
        val data = repos.getData(siteId, categoryId, params.loadSize, currentLoadingPageKey)
        // Paging stops once the rows requested so far reach total: loadSize 20 on page 3 with
        // total 55 gives 60 >= 55, so there is no next page.
        val nextPage = if ((params.loadSize * currentLoadingPageKey) >= data.total)
            null
        else
            currentLoadingPageKey + 1
        return LoadResult.Page(
            data = data.data,
            prevKey = null,
            nextKey = nextPage
        )
    }
}
