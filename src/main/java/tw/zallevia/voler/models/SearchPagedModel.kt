/*
 * Like PagedModel but fixed to search hit items, adding nullable facets alongside total and page.
 */
package tw.zallevia.voler.models

import tw.zallevia.voler.protocols.TclSearchPayloadFacets
import tw.zallevia.voler.protocols.TclSearchPayloadHitItem

data class SearchPagedModel(
    val data: List<TclSearchPayloadHitItem>,
    val total: Int,
    val page: Int,
    val facets: TclSearchPayloadFacets?,
)
