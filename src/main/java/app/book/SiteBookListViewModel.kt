/*
 * Exposes a paged flow of books from SeriesBooksPagingSource for a site, 27 per page starting at
 * key 1. The flow is cached in viewModelScope, so collecting it again reuses pages already loaded.
 */
package app.book

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.telsaren.BookRepository
import tw.zallevia.voler.pagingSources.SeriesBooksPagingSource

class SiteBookListViewModel(val siteId: String, val pageSize: Int, val repository: BookRepository): ViewModel() {
    val pagingFlow = Pager(PagingConfig(27), 1) { SeriesBooksPagingSource(siteId, pageSize.toString(), repository) }
        .flow.cachedIn(viewModelScope)
}
