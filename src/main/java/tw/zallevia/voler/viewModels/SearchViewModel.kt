/*
 * Exposes search hits as a paged stream. A Pager asks a repository-backed paging source for pages
 * of 60 items, starting from key 1. cachedIn keeps loaded pages for as long as viewModelScope
 * lives.
 */
package tw.zallevia.voler.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.Pager
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import me.tatarka.inject.annotations.Inject
import tw.zallevia.voler.pagingSources.SearchPagingSource
import tw.zallevia.voler.protocols.TclSearchPayloadHitItem
import tw.zallevia.voler.repositories.SearchRepository

class SearchViewModel @Inject constructor(private val repos: SearchRepository): ViewModel() {
    /**
     * A new SearchPagingSource is created on every refresh or invalidation, and each one shares
     * the injected repository.
     */
    val booksData: Flow<PagingData<TclSearchPayloadHitItem>> = Pager(
        config = PagingConfig(pageSize = 60),
        initialKey = 1,
        pagingSourceFactory = { SearchPagingSource(repos) }
    ).flow.cachedIn(viewModelScope)
}
