/*
 * Handles taps in a category popup menu. The tapped item's id indexes the category list. A
 * category other than the current one is copied into the fragment's fields, its arguments, its
 * header title and last its view model's selected id.
 */
package app.ui

import android.view.MenuItem
import android.widget.PopupMenu
import tw.zallevia.voler.fragments.CategoryBookFragment
import tw.zallevia.voler.protocols.TclCategoriesNodeModel

class CategoryMenuItemListener(
    private val categoryBookFragment: CategoryBookFragment,
    private val categories: List<TclCategoriesNodeModel>
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Item ids must be list indexes; an id outside 0 until categories.size throws
        // IndexOutOfBoundsException.
        val category = categories[menuItem.itemId]
        val categoryId = category.id
        // Picking the current category again changes nothing but still consumes the click.
        if (categoryId != categoryBookFragment.categoryId) {
            categoryBookFragment.categoryId = category.id
            categoryBookFragment.categoryName = category.name
            val args = categoryBookFragment.getArguments()
            if (args != null) args.putString("categoryId", category.id)
            categoryBookFragment.getArguments()?.putString("categoryName", category.name)
            categoryBookFragment.binding!!.headerView.setTitle(category.name)
            categoryBookFragment.viewModel.selectedCategoryId.value = category.id
        }
        return true
    }
}
