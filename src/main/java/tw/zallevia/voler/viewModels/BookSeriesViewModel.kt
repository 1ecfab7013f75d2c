/*
 * Exposes the books of one series at one site as a paged stream for a list screen, with each page
 * loaded by a fresh SeriesBooksPagingSource built over the injected repository.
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
import tw.zallevia.voler.pagingSources.SeriesBooksPagingSource
import tw.zallevia.voler.protocols.TclCategoryBooksItem
import tw.zallevia.voler.repositories.SeriesBooksRepository

class BookSeriesViewModel @Inject constructor(
    private val siteId: String,
    private val series: String,
    private val repos: SeriesBooksRepository
) : ViewModel() {

    /**
     * Pages hold 60 items and loading starts at key 1; cachedIn keeps loaded pages for new
     * collectors until the view model is cleared.
     */
    val booksData: Flow<PagingData<TclCategoryBooksItem>> = Pager(
        config = PagingConfig(60),
        initialKey = 1,
        pagingSourceFactory = { SeriesBooksPagingSource(siteId, series, repos) }
    ).flow.cachedIn(viewModelScope)

}
