/*
 * Reacts to values for PopularFragment, with kind choosing what the value must be and what
 * happens. Kind 0 takes a loaded book list and shows it in the grid. Kind 1 takes a Periodicity,
 * starts a popular-books fetch for the last bound site and retitles the header. Any other kind
 * opens the sort and filter menu anchored on an ImageView. Every branch returns Unit. Kind 1 sets
 * the view model's loadingLive to true before checking the network, and sets it back to false
 * itself only when no usable transport is found.
 */
package app.ui

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.PopupMenu
import app.book.fetchPopularBooks
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.bookshelf.ui.ItemListAdapter
import app.sync.BindingManager
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.enums.Periodicity
import tw.zallevia.voler.fragments.PopularFragment
import tw.zallevia.voler.models.BookGridItemModel

class PopularFragmentHandler(
    private val fragment: PopularFragment,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? =
        when (kind) {
            0 -> {
                val items = value as List<*>
                // For example, three items show 共 3 本. The list must hold BookGridItemModel
                // entries, because the unchecked cast below is only checked when the adapter reads
                // them.
                fragment.binding!!.emptyText.text = "共 ${items.size} 本"
                @Suppress("UNCHECKED_CAST")
                fragment.binding!!.gridView.adapter = ItemListAdapter(items as List<BookGridItemModel>, fragment)
                Unit
            }
            1 -> {
                val freq = value as Periodicity
                // With a null site id nothing is fetched and the header title is left unchanged.
                BindingManager.ensureLoaded()
                val siteId = BindingManager.getLastSiteId()
                if (siteId != null) {
                    val vm = fragment.viewModel
                    val bookType = fragment.type
                    vm.loadingLive.value = true
                    val app = TaiwanCloudLibraryApplication.instance
                    if (app != null) {
                        try {
                            val context = app.applicationContext
                            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                            val network = cm.activeNetwork
                            val caps = cm.getNetworkCapabilities(network)
                            // Only fetch when a cellular, Wi-Fi or Ethernet connection is available
                            if (caps != null &&
                                (caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                                        caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET))
                            ) {
                                // The fetch runs in the view model's scope, so it is cancelled
                                // when that view model is cleared.
                                vm.viewModelScope.launch {
                                    fetchPopularBooks(siteId, bookType, freq, vm)
                                }
                            } else {
                                vm.loadingLive.value = false
                            }
                        } catch (_: Exception) { }
                    }
                    // Any exception from the connectivity lookup is swallowed and the title is
                    // still set. For example, Weekly with BookType.Book gives 熱門書籍（週排行）. This when
                    // has no else, so it must cover every Periodicity value.
                    val suffix = when (freq) {
                        Periodicity.Daily -> "日"
                        Periodicity.Weekly -> "週"
                        Periodicity.Monthly -> "月"
                    }
                    val label = if (fragment.type == BookType.Book) "書籍" else "雜誌"
                    fragment.binding!!.headerView.setTitle("熱門${label}（${suffix}排行）")
                }
                Unit
            }
            else -> {
                PopupMenu(
                    fragment.requireContext(),
                    value as ImageView, Gravity.END
                ).also { menu ->
                    menu.menuInflater.inflate(R.menu.sort_and_filter_menu, menu.menu)
                    // Menu item clicks go to SortAndFilterMenuListener kind 1. The value must be
                    // an ImageView, and the popup is anchored at its end edge.
                    menu.setOnMenuItemClickListener(SortAndFilterMenuListener(fragment, 1))
                    menu.show()
                }
                Unit
            }
        }
}
