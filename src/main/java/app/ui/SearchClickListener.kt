/*
 * Handles clicks for the search screen in one listener, and index chooses the action: run a
 * search, clear and refocus the query field, drop focus, open a scope popup, open a sort dialog,
 * open the filter dialog, navigate up, or hide the keyboard.
 */
package app.ui

import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.binding.DialogClickHandler
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SearchFragment
import tw.zallevia.voler.fragments.hideKeyboard

class SearchClickListener(
    val fragment: SearchFragment,
    val index: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                fragment.performSearch(true)
            }
            1 -> {
                // Focus is requested again after clearing so the user can type a new query at
                // once.
                fragment.binding!!.searchEditText.text?.clear()
                fragment.binding!!.searchEditText.requestFocus()
            }
            2 -> {
                fragment.binding!!.searchEditText.clearFocus()
            }
            3 -> {
                // The popup is anchored at the start edge of searchScopeLayout, and its item
                // clicks go to SortAndFilterMenuListener with index 2.
                val menu = PopupMenu(
                    fragment.requireContext(),
                    fragment.binding!!.searchScopeLayout,
                    Gravity.START
                )
                menu.menuInflater.inflate(R.menu.menu_sort_attribution, menu.menu)
                menu.setOnMenuItemClickListener(SortAndFilterMenuListener(fragment, 2))
                menu.show()
            }
            4 -> {
                // DialogClickHandler with index 6 receives the position of the chosen label, so
                // the order matters: 0 is relevance, 1 popularity, 2 newest publication first and
                // 3 oldest first.
                val sortOptions = arrayOf(
                    "相關性",
                    "熱門度",
                    "出版日期（新到舊）",
                    "出版日期（舊到新）"
                )
                AlertDialog.Builder(fragment.context)
                    .setItems(sortOptions, DialogClickHandler(fragment, 6))
                    .setCancelable(true)
                    .show()
            }
            5 -> {
                // showFilterDialog suspends, so it runs in the fragment's lifecycleScope and is
                // cancelled when that lifecycle is destroyed.
                fragment.lifecycleScope.launch { fragment.showFilterDialog() }
            }
            6 -> {
                fragment.findNavController().navigateUp()
            }
            else -> {
                // Any index outside 0 to 6 hides the keyboard and drops focus from the search
                // field.
                hideKeyboard(fragment)
                fragment.binding!!.searchEditText.clearFocus()
            }
        }
    }
}
