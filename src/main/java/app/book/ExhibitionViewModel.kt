/*
 * Holds the exhibition screen's state: the selected tab, the items shown in it and the row to
 * scroll to. selectTheme rebuilds the tab list for a site, selects a tab and remembers a target to
 * scroll to. The loaders later hand their results to publishThemeItems, which keeps them only if
 * they belong to the current tab and then turns the remembered target into a scroll position.
 * fetchIfConnected starts the Choice loader only when a usable network transport is present. The
 * LiveData holders are created lazily on first access.
 */
package app.book

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util2.AppUtils
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.ExhibitionTheme
import tw.zallevia.voler.models.BookGridItemModel
import tw.zallevia.voler.models.ExhibitionConspicuousModel

class ExhibitionViewModel(application: Application): AndroidViewModel(application) {
    private val selectedIndex = lazy { MutableLiveData<Int>() }
    private val scrollIndex = lazy { MutableLiveData<Int>() }
    /**
     * Each entry is an id paired with a title and an optional intro; publishThemeItems replaces
     * the whole list at once.
     */
    private val exhibitionItems = lazy { MutableLiveData<List<Pair<String, Pair<String, String?>>>>() }
    val loadingLive = lazy { MutableLiveData<ExhibitionConspicuousModel>() }
    val emptyLive = lazy { MutableLiveData<List<BookGridItemModel>>() }
    var pendingRequest: PageState? = null
    var siteId: String? = null
    /**
     * Starts with the two fixed tabs; selectTheme appends the Choice tab only when the site has
     * functions.
     */
    var tabs: List<Pair<Int, String>> = themeTabs
    var sites: List<Pair<String, Pair<String, String?>>> = listOf()
    /**
     * The id to scroll to once matching items arrive; it is cleared after every accepted publish.
     */
    var pendingTitle: String? = null

    fun getSelectedIndex(): MutableLiveData<Int> = selectedIndex.value
    fun getScrollIndex(): MutableLiveData<Int> = scrollIndex.value
    fun getExhibitionItems(): MutableLiveData<List<Pair<String, Pair<String, String?>>>> = exhibitionItems.value

    fun selectTheme(siteId: String, themeId: ExhibitionTheme, title: String?) {
        // A switch counts only when an earlier site was set, so the first call never drops the
        // requested Choice title.
        val changed = this.siteId != null && this.siteId != siteId
        this.siteId = siteId
        sites = AppUtils.getFunctionsForSite(siteId)
        tabs = themeTabs.let {
            if (sites.isNotEmpty()) it + (ExhibitionTheme.Choice.code to "城市特展") else it
        }
        // For example, Choice on a site with no functions falls back to Theme with no title, and
        // Choice after a site switch stays on Choice but loses its title.
        val tab = when {
            themeId != ExhibitionTheme.Choice -> themeId to title
            sites.isEmpty() -> ExhibitionTheme.Theme to null
            else -> ExhibitionTheme.Choice to (if (changed) null else title)
        }
        pendingTitle = tab.second
        val index = tabs.indexOfFirst { it.first == tab.first.code }
        // Theme and Creator are always in tabs, and Choice is requested only when it was appended;
        // coerceAtLeast still keeps a missing code from producing -1.
        selectedIndex.value!!.value = index.coerceAtLeast(0)
    }

    fun publishThemeItems(feature: ExhibitionTheme, items: List<Pair<String, Pair<String, String?>>>) {
        // results for a tab that is no longer selected are dropped
        if (selectedIndex.value.value?.let { tabs.getOrNull(it)?.first }?.let { ExhibitionTheme.fromCode(it) } != feature) return
        exhibitionItems.value!!.value = items
        // The pending value is compared with item ids. Example: a match on the third item gives 2,
        // no match gives -1 and is coerced to 0, and no pending value gives 0.
        val index = pendingTitle?.let { title ->
            items.indexOfFirst { it.first == title }
        }?.coerceAtLeast(0) ?: 0
        pendingTitle = null
        scrollIndex.value!!.value = index
    }

    fun fetchIfConnected(state: PageState, tab: Int) {
        // With no application instance, no active network or none of the listed transports,
        // nothing runs and state is left unchanged.
        TaiwanCloudLibraryApplication.instance?.let { context ->
            val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.let {
                // only load over a cellular, Wi-Fi or ethernet connection
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    state.complete = true
                    // The loader runs in viewModelScope, so it is cancelled when this view model
                    // is cleared.
                    viewModelScope.launch { ChoiceBooksLoader(state, tab, this@ExhibitionViewModel).load() }
                }
            }
        }
    }

    companion object {
        /**
         * These fixed tabs are shown for every site, each as a pair of theme code and label.
         */
        val themeTabs = listOf(
            ExhibitionTheme.Theme.code to "主題書展",
            ExhibitionTheme.Creator.code to "作家專區",
        )
    }
}
