/*
 * Exposes the user's rental history as a paged stream. A Pager asks a repository-backed paging
 * source for pages of 60 items, starting from key 1. The stream is cached in the ViewModel's scope
 * so that loaded pages survive new collectors.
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
import tw.zallevia.voler.pagingSources.RentalHistoryBooksPagingSource
import tw.zallevia.voler.protocols.TclRentingListPayloadItem
import tw.zallevia.voler.repositories.RentalHistoryBooksRepository

class RentalHistoryBookViewModel @Inject constructor(private val repos: RentalHistoryBooksRepository): ViewModel() {
    /**
     * The factory builds a fresh paging source on every refresh, since a paging source cannot be
     * reused after it is invalidated.
     */
    val booksData: Flow<PagingData<TclRentingListPayloadItem>> = Pager(
        config = PagingConfig(pageSize = 60),
        initialKey = 1,
        pagingSourceFactory = { RentalHistoryBooksPagingSource(repos) }
    ).flow.cachedIn(viewModelScope)
}
