/*
 * Handles picks from three popup menus, chosen by mode: bookshelf sort order, popular-list period,
 * and search scope. The bookshelf pick is saved to default shared preferences and the loaded list
 * is re-sorted, while the other two write into LiveData fields on the host fragment. Every branch
 * returns true, so the click counts as handled even for an item it doesn't recognise.
 */
package app.ui

import android.content.SharedPreferences
import android.view.MenuItem
import android.widget.PopupMenu

import androidx.fragment.app.Fragment

import androidx.preference.PreferenceManager
import app.util4.getAppContext
import app.book.BookshelfViewModel
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookshelfSortOrder
import tw.zallevia.voler.enums.Periodicity
import tw.zallevia.voler.enums.SearchScope
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.fragments.PopularFragment
import tw.zallevia.voler.fragments.SearchFragment

class SortAndFilterMenuListener(
    val host: Fragment,
    val mode: Int
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val menuHost = host
        when (mode) {
            0 -> {
                // The menu item id is used as the index into BookshelfSortOrder.entries, so items
                // must be added with ids equal to the enum ordinals. Any other id throws an
                // IndexOutOfBoundsException.
                val order = BookshelfSortOrder.entries[item.itemId]
                val viewModel = (menuHost as BookshelfFragment).viewModel
                val application = TaiwanCloudLibraryApplication.instance
                val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                // The new order is written before sortBooks runs. A null booksLive value means
                // nothing is loaded yet, so only the preference changes.
                preferences.edit().putString("bookshelfSortOrder", order.rawValue).apply()
                val list = viewModel.booksLive.value
                if (list != null) {
                    val sorted = BookshelfViewModel.sortBooks(list)
                    viewModel.booksLive.value = sorted
                }
                return true
            }
            1 -> {
                val itemId = item.itemId
                val fragment = menuHost as PopularFragment
                if (itemId == 2131297037) {
                    val current = fragment.getPeriodicityData().value
                    val periodicity = Periodicity.Daily
                    // The period is set only when it differs, since LiveData notifies observers on
                    // every setValue, even with an equal value.
                    if (current != periodicity) {
                        fragment.getPeriodicityData().value = periodicity
                    }
                } else if (itemId == 2131297039) {
                    val current = fragment.getPeriodicityData().value
                    val periodicity = Periodicity.Weekly
                    if (current != periodicity) {
                        fragment.getPeriodicityData().value = periodicity
                    }
                } else if (itemId == 2131297038) {
                    val current = fragment.getPeriodicityData().value
                    val periodicity = Periodicity.Monthly
                    if (current != periodicity) {
                        fragment.getPeriodicityData().value = periodicity
                    }
                }
                return true
            }
            else -> {
                val fragment = menuHost as SearchFragment
                // The year-month filter is cleared on every click, even one on an unknown item or
                // on the current scope.
                fragment.yearMonthFilter.postValue(null)
                val itemId = item.itemId
                if (itemId == 2131297132) {
                    val current = fragment.scopeFilter.value
                    val scope = SearchScope.Metadata
                    // postValue delivers on the main thread later, so this compares against the
                    // value already applied, not against a pending post.
                    if (current != scope) {
                        fragment.scopeFilter.postValue(scope)
                    }
                } else if (itemId == 2131297134) {
                    val current = fragment.scopeFilter.value
                    val scope = SearchScope.Title
                    if (current != scope) {
                        fragment.scopeFilter.postValue(scope)
                    }
                } else if (itemId == 2131297130) {
                    val current = fragment.scopeFilter.value
                    val scope = SearchScope.Fulltext
                    if (current != scope) {
                        fragment.scopeFilter.postValue(scope)
                    }
                }
                return true
            }
        }
    }
}
