/*
 * A callback for a CategoryFragment whose action code picks its behaviour. Actions 0 and 1 cast
 * the value to CategoryPackModel and give the category list a new CategoryExpandableAdapter over
 * its nodes. Any other action casts it to a nullable Boolean and passes it to the loading spinner.
 */
package app.ui

import android.widget.ExpandableListView
import app.bookshelf.ui.CategoryExpandableAdapter
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.fragments.CategoryFragment
import tw.zallevia.voler.models.CategoryPackModel

internal class CategoryUpdateLambda(@JvmField val fragment: CategoryFragment, @JvmField val action: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (this.action) {
            0, 1 -> {
                val it = p1 as CategoryPackModel

                val fragment = this.fragment
                val binding = fragment.binding
                (binding.categoryList as ExpandableListView).setAdapter(
                    CategoryExpandableAdapter(
                        it.nodes,
                        fragment
                    )
                )
                return Unit
            }

            else -> {
                val it = p1 as Boolean?
                val binding = this.fragment.binding
                (binding.categoryLoading as LoadingSpinnerView).setLoading(it!!)
                return Unit
            }
        }
    }
}
