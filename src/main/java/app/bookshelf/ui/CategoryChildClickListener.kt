/*
 * Opens the book list for one child category. On a click it reads the child node at the stored
 * group and child indices and navigates from the adapter's CategoryFragment listener to the
 * category-book destination with the node's id and name.
 */
package app.bookshelf.ui

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.util3.FragmentUtils
import app.ui.ActionCategoryFragmentToCategoryBookFragment
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.CategoryFragment

class CategoryChildClickListener(
    val adapter: CategoryExpandableAdapter,
    val groupIndex: Int,
    val childIndex: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The indices are fixed when the listener is created at bind time, so they index whatever
        // list the adapter holds at click time.
        val child = adapter.categories[groupIndex].nodes!![childIndex]
        val fragment = adapter.listener as CategoryFragment
        val navController = NavHostFragment.findNavController(fragment)
        val id = child.id
        val name = child.name
        FragmentUtils.navigateSafely(navController, ActionCategoryFragmentToCategoryBookFragment(id, name), R.id.exhibition)
    }
}
