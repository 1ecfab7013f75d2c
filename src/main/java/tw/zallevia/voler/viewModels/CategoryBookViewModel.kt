/*
 * Supplies a paged list of the books in one category at one site. The Pager asks the factory for a
 * new CategoryBooksPagingSource whenever the previous source is invalidated, always with the same
 * siteId, categoryId and repository.
 */
package tw.zallevia.voler.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import me.tatarka.inject.annotations.Inject
import tw.zallevia.voler.pagingSources.CategoryBooksPagingSource
import tw.zallevia.voler.protocols.TclCategoryBooksItem
import tw.zallevia.voler.repositories.CategoryBooksRepository

class CategoryBookViewModel @Inject constructor(
    private val siteId: String,
    private val categoryId: String,
    private val repos: CategoryBooksRepository
) : ViewModel() {

    /**
     * PagingConfig(60) sets the page size, and initialKey 1 makes page one the first request;
     * caching in viewModelScope lets a new collector reuse the pages already loaded.
     */
    val booksData: Flow<PagingData<TclCategoryBooksItem>> = Pager(
        config = PagingConfig(60),
        initialKey = 1,
        pagingSourceFactory = { CategoryBooksPagingSource(siteId, categoryId, repos) }
    ).flow.cachedIn(viewModelScope)

}
