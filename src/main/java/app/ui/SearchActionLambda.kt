/*
 * Navigates from a SearchFragment to the same destination with one of two argument targets.
 * Actions 0 to 2 pass a SearchLambdaTarget built from the query alone, and any other action passes
 * a SearchSiteTarget with the fragment's site id and the query. Both go through
 * FragmentUtils.navigateSafely, and the result is always Unit.
 */
package app.ui

import androidx.navigation.fragment.findNavController
import app.util3.FragmentUtils
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SearchFragment

internal class SearchActionLambda(@JvmField val fragment: SearchFragment, @JvmField val query: String, @JvmField val action: Int) : () -> Any {
    override fun invoke(): Any {
        when (this.action) {
            0, 1, 2 -> {
                FragmentUtils.navigateSafely(
                    fragment.findNavController(),
                    SearchLambdaTarget(query),
                    R.id.action_searchFragment_to_searchLambdaFragment
                )
                return Unit
            }

            else -> {
                val searchFragment = fragment
                val navController = searchFragment.findNavController()
                val siteId = searchFragment.siteId
                FragmentUtils.navigateSafely(
                    navController,
                    SearchSiteTarget(siteId, query),
                    R.id.action_searchFragment_to_searchLambdaFragment
                )
                return Unit
            }
        }
    }
}
