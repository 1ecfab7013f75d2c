/*
 * Two navigation directions for the same action: one passes only the query, the other adds a site
 * id.
 */
package app.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import tw.zallevia.voler.R

/** Searches again for [query] (action_searchFragment_to_searchLambdaFragment). */
class SearchLambdaTarget(val query: String) : NavDirections {
    override val actionId: Int get() = R.id.action_searchFragment_to_searchLambdaFragment
    /**
     * The getter builds a new Bundle on each read.
     */
    override val arguments: Bundle get() = bundleOf("query" to query)
}

/** Searches the site [siteId] again for [query] (action_searchFragment_to_searchLambdaFragment). */
class SearchSiteTarget(val siteId: String, val query: String) : NavDirections {
    override val actionId: Int get() = R.id.action_searchFragment_to_searchLambdaFragment
    /**
     * Both keys go into one Bundle, built again on each read.
     */
    override val arguments: Bundle get() = bundleOf("siteId" to siteId, "query" to query)
}
