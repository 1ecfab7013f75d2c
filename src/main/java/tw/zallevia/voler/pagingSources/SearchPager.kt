package tw.zallevia.voler.pagingSources

import androidx.paging.Pager
import androidx.paging.PagingConfig
import tw.zallevia.voler.repositories.SearchRepository

/** The result pages of one search, for collectAsLazyPagingItems. */
class SearchPager(repos: SearchRepository) {
    val flow = Pager(PagingConfig(20)) { SearchPagingSource(repos) }.flow
}
