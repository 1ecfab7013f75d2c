/*
 * Streams collected book items page by page from CollectionBooksRepository. Unlike the series and
 * category lists, it needs no site or filter, only the repository.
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
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.pagingSources.CollectionBooksPagingSource
import tw.zallevia.voler.repositories.CollectionBooksRepository

class CollectionBookViewModel @Inject constructor(
    private val repos: CollectionBooksRepository
) : ViewModel() {

    /**
     * The page size is 60 and loading starts at key 1; the cached flow lasts until viewModelScope
     * is cancelled.
     */
    val booksData: Flow<PagingData<CollectionBookItemModel>> = Pager(
        config = PagingConfig(60),
        initialKey = 1,
        pagingSourceFactory = { CollectionBooksPagingSource(repos) }
    ).flow.cachedIn(viewModelScope)

}
