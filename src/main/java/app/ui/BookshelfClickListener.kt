/*
 * Handles taps on the bookshelf screen's controls, with kind choosing the action: show the history
 * or collection unit, start an API-key check, open a sort-order popup, or reload the shelf. All
 * state it touches lives in the fragment and its view model.
 */
package app.ui

import android.content.SharedPreferences
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu

import app.util4.getAppContext
import app.book.apiKeyCheckCoroutine
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import kotlinx.coroutines.launch
import tw.zallevia.voler.enums.BookshelfSortOrder
import tw.zallevia.voler.enums.BookshelfUnit
import tw.zallevia.voler.fragments.BookshelfFragment

class BookshelfClickListener(
    val fragment: BookshelfFragment,
    val kind: Int,
) : View.OnClickListener {
    /**
     * The view is used only as the popup anchor in kind 2. Any kind other than 0 to 3 falls to the
     * collection unit.
     */
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.viewModel.unitLive
                    .setValue(BookshelfUnit.History)
            }
            1 -> {
                // The reload button is disabled before the check starts, and nothing in this
                // listener turns it back on. The coroutine runs in viewModelScope, so clearing the
                // view model cancels it.
                fragment.binding!!.reloadButton.isEnabled = false
                val viewModel = fragment.viewModel
                val callback = BookshelfUpdates(fragment, 2)
                viewModel.viewModelScope.launch { apiKeyCheckCoroutine(viewModel, callback) }
            }
            2 -> {
                val context = fragment.requireContext()
                val popup = PopupMenu(context, view, Gravity.END)
                fragment.viewModel
                val ctx = getAppContext()
                val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)
                val rawValue = prefs.getString("bookshelfSortOrder", null)
                val currentOrder = BookshelfSortOrder.fromRawValue(rawValue)
                // Each item's id and order are its index in entries, which is how
                // SortAndFilterMenuListener can map a clicked id back to a sort order. Only the
                // entry equal to the stored preference is checked.
                BookshelfSortOrder.entries.forEachIndexed { index, entry ->
                    val item = popup.menu.add(0, index, index, entry.displayName)
                    item.isCheckable = true
                    item.isChecked = (entry == currentOrder)
                }
                popup.setOnMenuItemClickListener(
                    SortAndFilterMenuListener(fragment, 0),
                )
                popup.show()
            }
            3 -> {
                fragment.viewModel.loadBookshelf()
            }
            else -> {
                fragment.viewModel.unitLive
                    .setValue(BookshelfUnit.Collection)
            }
        }
    }
}
