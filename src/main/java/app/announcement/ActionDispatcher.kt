/*
 * Runs one of many unrelated callbacks through a single UnaryFunction, picking the branch by
 * caseId. Each call site builds an ActionDispatcher with a case number and up to two captured
 * values, first and second, and later passes the runtime value to invoke as arg. Every branch
 * casts first, second and arg to the types it expects, so a dispatcher built with the wrong
 * pairing fails with a ClassCastException only when it is invoked. Most branches end in Unit;
 * cases 0, 17 and 19 to 21 return a computed result that the caller uses.
 */
package app.announcement

import android.os.Handler
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.lifecycle.MutableLiveData
import androidx.sqlite.SQLiteConnection
import app.book.LoginStatusHandler
import app.book.RestoreViewModel
import app.sync.BookManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import android.os.Looper
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import app.book.BookFileInfo
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.function.UnaryFunction
import app.sync.BookmarkManager
import app.sync.EpubWebViewerHook
import app.sync.LazyItemRenderer
import app.sync.RequestSigner
import app.sync.SyncPrefs
import app.sync.TimeSyncService
import androidx.compose.runtime.State
import app.ui.CategoryItemRenderer
import app.ui.CategoryMenuItemListener
import app.ui.SearchCountComposable
import app.ui.UsageItemContent
import app.bookshelf.ui.BookmarkAdapter
import app.bookshelf.ui.MultiTypeListAdapter
import app.bookshelf.ui.NewsSiteAdapter
import app.book.PdfViewerViewModel
import app.book.StorageViewModel
import app.dispatch.ActionRunnable
import app.init.CallbackFunction
import app.init.LazyInit
import ui.binding.ItemViewHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONObject
import java.io.File
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.database.bookmarks.BookmarksDao_Impl
import tw.zallevia.voler.database.bookshelf.BookshelfDao_Impl
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.enums.Region
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.BindSiteCommonLibraryFragment
import tw.zallevia.voler.fragments.BookPublisherFragment
import tw.zallevia.voler.fragments.BookSeriesFragment
import tw.zallevia.voler.fragments.CategoryBookFragment
import tw.zallevia.voler.fragments.SearchFragment
import tw.zallevia.voler.fragments.ViewerBookmarkFragment
import tw.zallevia.voler.fragments.ViewerSearchFragment
import tw.zallevia.voler.models.CategoryPackModel
import tw.zallevia.voler.models.ContentSearchResultItemModel
import tw.zallevia.voler.models.SiteBindingModel
import tw.zallevia.voler.protocols.TclCategoriesNodeModel
import kotlin.NoWhenBranchMatchedException

// A single callback class shared by many call sites; caseId selects which behaviour runs.
class ActionDispatcher(
    val caseId: Int,
    val first: Any?,
    val second: Any?,
) : UnaryFunction {

    /**
     * Builds case 11, with the sync-time state as first and the busy flag as second; the prefs
     * argument is not kept among the stored values.
     */
    constructor(prefs: SyncPrefs, syncTimeState: MutableState<*>, busyState: MutableState<*>) : this(11, syncTimeState, busyState)

    /**
     * Any caseId without a branch of its own falls through to the final else branch.
     */
    override operator fun invoke(arg: Any?): Any? {
        when (caseId) {
            0 -> {
                // Finds the matching announcement and, for blocking ones, prepares the label to show.
                val entry = arg as SiteAnnouncementKey
                // The id is kept because the match is found by id equality among the announcements
                // that survive the filter, not by object identity.
                val announcementId = entry.announcement.id
                val controller = first as AnnouncementController
                val mapper = controller.scope.mapper as SiteFieldProvider
                val siteId = entry.siteId
                val siteData = mapper.invoke(siteId)
                val enabledSites = controller.prefs.enabledSiteIds()
                val scope = controller.scope
                val timeProvider = scope.timeProvider as LazyInit
                val now = (timeProvider.invoke() as Number).toDouble()
                // The filter receives the site's data, the enabled site ids, the current time as a
                // Double and the platform string "android"; if no filtered entry has the same id,
                // the branch returns null at the end.
                val match = AnnouncementFilter.filter(siteData, siteId, UsageType.Use, enabledSites, now, "android")
                    .firstOrNull { (it as Announcement).id == announcementId } as Announcement?
                if (match != null) {
                    val level = match.level
                    // The caller reads this ref after invoke: a non-Block match clears it, a Block
                    // match sets it, and a Block match with no label returns null and leaves the
                    // ref as it was.
                    val labelRef = second as Ref.ObjectRef<PresentationLabel?>
                    if (level != AnnouncementLevel.Block) {
                        labelRef.element = null
                    } else {
                        // A stored token for this site takes priority over everything else, and
                        // its label is built with the flag set to true.
                        val token = controller.tokens[siteId]
                        val label: PresentationLabel?
                        if (token != null) {
                            label = PresentationLabel(token.action, token.label, true)
                        } else {
                            val siteList = (scope.siteListProvider as LazyInit).invoke() as List<String>
                            // Without a token, a label is only built when the site is the current
                            // site and is also in the site list; otherwise the label is null, so
                            // invoke returns null even though a match was found.
                            if ((scope.currentSiteProvider as LazyInit).invoke() == siteId && siteList.contains(siteId)) {
                                val currentTime = (timeProvider.invoke() as Number).toDouble()
                                val enabled = (scope.enabledProvider as LazyInit).invoke() as Boolean
                                val lastToken = controller.lastToken
                                // The lookup carries the current time as its scale, and it is
                                // handed to WrappedFunction, which is the test each candidate site
                                // must pass.
                                val lookup = ScaledLookup(controller, currentTime)
                                val fallback = DefaultBringIntoViewStrategy
                                val action: SiteAction
                                // When enabled is false, candidates are tried in this order:
                                // lastToken if it passes the test, then the first site in siteList
                                // that passes, and the fallback if none does. When enabled is
                                // true, the fallback is used directly.
                                if (!enabled) {
                                    val isUsable = WrappedFunction(siteId, siteList, lookup, 0)
                                    if (lastToken != null && isUsable.invoke(lastToken) as Boolean) {
                                        action = SwitchSiteAction(lastToken)
                                    } else {
                                        val found = siteList.firstOrNull { isUsable.invoke(it) as Boolean }
                                        action = if (found != null) SwitchSiteAction(found) else fallback
                                    }
                                } else {
                                    action = fallback
                                }
                                val isSwitch = action is SwitchSiteAction
                                val switchAction = if (isSwitch) action as SwitchSiteAction else null
                                val siteName: String? = if (switchAction != null) (scope.nameMapper as SiteFieldProvider).invoke(switchAction.siteId) as String? else null
                                // A switch action names the target site and uses an empty name
                                // when the name mapper gives null; the fallback gets fixed text,
                                // and any other action type throws.
                                val text = if (isSwitch) {
                                    "切換到「${siteName ?: ""}」"
                                } else {
                                    if (action != fallback) throw NoWhenBranchMatchedException()
                                    "前往個人專區"
                                }
                                // This label is built with the flag set to false, unlike the token
                                // label.
                                val searchAction = SiteSearchAction(action, controller, siteId, 0)
                                label = PresentationLabel(searchAction, text, false)
                            } else {
                                label = null
                            }
                        }
                        // Returning here, before the ref is written, means a blocked announcement
                        // without a usable label is reported as no match at all.
                        if (label == null) return null
                        labelRef.element = label
                    }
                    return match
                }
                return null
            }
            1 -> {
                // The runnable built from the login handler and the status code is posted to the
                // main thread's queue, so it runs there later, whatever thread invoke was called
                // on; invoke itself returns at once.
                val mainLooper = Looper.getMainLooper()
                val handler = Handler(mainLooper)
                val loginHandler = first as LoginStatusHandler
                val statusCode = second as TclStatusCode
                handler.post(ActionRunnable(2, loginHandler, statusCode))
                return Unit
            }
            2 -> {
                val error = arg as Throwable
                // The book id and title are attached as custom keys before the exception is
                // recorded, so the report identifies which download failed.
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("error_type", "book_download_rxjava_error")
                val manager = first as BookManager
                crashlytics.setCustomKey("book_id", manager.bookshelf.bookId)
                crashlytics.setCustomKey("book_title", manager.bookshelf.title)
                crashlytics.log("BookManager.download() RxJava error: " + error.message)
                crashlytics.recordException(error)
                val status = manager.statusLiveData
                val current = status.value
                val pausedCode = BookStatus.Paused.code
                // Unless the status is already Paused, which includes the case where it is null,
                // the partly written file is deleted and the book goes back to InCloud; a paused
                // download keeps both its file and its status.
                if (current == null || current != pausedCode) {
                    val file = second as File
                    if (file.exists()) {
                        file.delete()
                    }
                    status.setValue(BookStatus.InCloud.code)
                }
                // This runs on every error path, so the manager never keeps a live handle to the
                // failed download.
                manager.downloadState = io.reactivex.disposables.Disposables.disposed()
                return Unit
            }
            3 -> {
                val hook = first as EpubWebViewerHook
                val cfi = second as String
                val json = arg as String
                // arg must be JSON with integer "chapter" and "section" fields; getInt throws a
                // JSONException if either is missing or is not a number.
                val obj = JSONObject(json)
                val chapter = obj.getInt("chapter")
                val section = obj.getInt("section")
                val bookId = hook.bookId
                val title = hook._currentChapter.value
                val safeTitle = title ?: ""
                // The toggle result says whether the position is bookmarked afterwards, so the CFI
                // is kept only when a bookmark now exists.
                val bookmarked = BookmarkManager.toggleBookmark(chapter, section, bookId, cfi, safeTitle)
                hook.bookmarkCfi = if (!bookmarked) null else cfi
                hook._bookmarksLoading.value = bookmarked
                return Unit
            }
            4 -> {
                val service = first as TimeSyncService
                val task = second as Deferred<*>
                val error = arg as Throwable
                // The job is cleared under jobLock, and only if it is still this task, so a newer
                // sync job started in the meantime is left in place.
                synchronized(service.jobLock) {
                    if (service.syncJob == task) {
                        service.syncJob = null
                    }
                }
                return Unit
            }
            5 -> {
                val enabled = arg as Boolean
                // The flag is written with apply, which saves it asynchronously, and is then
                // mirrored into the Compose state so the UI updates without rereading the
                // preferences.
                val editor = SyncPrefs.getPreferences().edit()
                editor.putBoolean("epub_reading_compatibility_mode", enabled)
                editor.apply()
                (second as MutableState<Boolean>).value = enabled
                return Unit
            }
            6 -> {
                // Splits the sites by region into the five region lists.
                val sites = arg as List<SiteBindingModel>
                val fragment = first as BindSiteCommonLibraryFragment
                // Nothing is built when the fragment is not attached to an activity. Each of the
                // five blocks below repeats the same steps: set a title from a string resource,
                // attach a vertical LinearLayoutManager, filter the sites by one region code, bind
                // a NewsSiteAdapter with second as its listener, and make the list visible.
                if (fragment.activity != null) {
                    val northernBinding = fragment.binding!!
                    val northernTitle = fragment.resources.getString(2131952004)
                    val northernSection = northernBinding.northernSection as ItemViewHolder
                    northernSection.bindText(northernTitle)
                    val northernList = northernSection.recyclerView
                    northernList.layoutManager = LinearLayoutManager(northernList.context)
                    val northernSites = ArrayList<SiteBindingModel>()
                    // A site whose region matches none of the five codes appears in no list. A
                    // region with no sites still shows its section, with an empty list.
                    for (site in sites) {
                        if (site.region == Region.Northern.code) {
                            northernSites.add(site)
                        }
                    }
                    val listener = second as BindSiteCommonLibraryFragment
                    northernList.adapter = NewsSiteAdapter(northernSites, listener)
                    northernList.visibility = 0

                    val centralBinding = fragment.binding!!
                    val centralTitle = fragment.resources.getString(2131952002)
                    val centralSection = centralBinding.centralSection as ItemViewHolder
                    centralSection.bindText(centralTitle)
                    val centralList = centralSection.recyclerView
                    centralList.layoutManager = LinearLayoutManager(centralList.context)
                    val centralSites = ArrayList<SiteBindingModel>()
                    for (site in sites) {
                        if (site.region == Region.Central.code) {
                            centralSites.add(site)
                        }
                    }
                    centralList.adapter = NewsSiteAdapter(centralSites, listener)
                    centralList.visibility = 0

                    val southernBinding = fragment.binding!!
                    val southernTitle = fragment.resources.getString(2131952006)
                    val southernSection = southernBinding.southernSection as ItemViewHolder
                    southernSection.bindText(southernTitle)
                    val southernList = southernSection.recyclerView
                    southernList.layoutManager = LinearLayoutManager(southernList.context)
                    val southernSites = ArrayList<SiteBindingModel>()
                    for (site in sites) {
                        if (site.region == Region.Southern.code) {
                            southernSites.add(site)
                        }
                    }
                    southernList.adapter = NewsSiteAdapter(southernSites, listener)
                    southernList.visibility = 0

                    val easternBinding = fragment.binding!!
                    val easternTitle = fragment.resources.getString(2131952003)
                    val easternSection = easternBinding.easternSection as ItemViewHolder
                    easternSection.bindText(easternTitle)
                    val easternList = easternSection.recyclerView
                    easternList.layoutManager = LinearLayoutManager(easternList.context)
                    val easternSites = ArrayList<SiteBindingModel>()
                    for (site in sites) {
                        if (site.region == Region.Eastern.code) {
                            easternSites.add(site)
                        }
                    }
                    easternList.adapter = NewsSiteAdapter(easternSites, listener)
                    easternList.visibility = 0

                    val outlyingBinding = fragment.binding!!
                    val outlyingTitle = fragment.resources.getString(2131952005)
                    val outlyingSection = outlyingBinding.outlyingSection as ItemViewHolder
                    outlyingSection.bindText(outlyingTitle)
                    val outlyingList = outlyingSection.recyclerView
                    outlyingList.layoutManager = LinearLayoutManager(outlyingList.context)
                    val outlyingSites = ArrayList<SiteBindingModel>()
                    for (site in sites) {
                        if (site.region == Region.Outlying.code) {
                            outlyingSites.add(site)
                        }
                    }
                    outlyingList.adapter = NewsSiteAdapter(outlyingSites, listener)
                    outlyingList.visibility = 0
                }
                return Unit
            }
            7 -> {
                val gridScope = arg as LazyGridScope
                val fragment = second as BookPublisherFragment
                val items = first as LazyPagingItems<*>
                val header = SettingsComposeLambda(2, fragment, items)
                // The header spans the full row width, and each paged item gets one grid cell
                // after it; indexing LazyPagingItems also lets the pager know which items are
                // needed, so further pages load on scroll.
                gridScope.item(span = { GridItemSpan(maxLineSpan) }) { header.invoke(this, currentComposer, 0) }
                val itemRenderer = CategoryItemRenderer(fragment, 0)
                gridScope.items(items.itemCount) { itemRenderer.Content(this, items[it]) }
                return Unit
            }
            8 -> {
                val gridScope = arg as LazyGridScope
                val fragment = second as BookSeriesFragment
                val header = ComposeContentLambda(fragment, 1)
                // The layout matches case 7, with a full-width header and then one cell per paged
                // item, but here the header comes from ComposeContentLambda.
                gridScope.item(span = { GridItemSpan(maxLineSpan) }) { header.invoke(this, currentComposer, 0) }
                val itemRenderer = CategoryItemRenderer(fragment, 1)
                val items = first as LazyPagingItems<*>
                gridScope.items(items.itemCount) { itemRenderer.Content(this, items[it]) }
                return Unit
            }
            9 -> {
                val view = arg as ImageView
                val fragment = first as CategoryBookFragment
                val context = fragment.requireContext()
                val menu = PopupMenu(context, view, 8388613)
                val categories = second as List<TclCategoriesNodeModel>
                // Each menu item's id and order equal its index, so a clicked item's id is its
                // position in categories, which the listener also receives.
                categories.forEachIndexed { index, model ->
                    menu.menu.add(0, index, index, model.name)
                }
                menu.setOnMenuItemClickListener(CategoryMenuItemListener(fragment, categories))
                menu.show()
                return Unit
            }
            10 -> {
                // One lazy-list row per downloaded book, keyed by its book id (CallbackFunction 23).
                val listScope = arg as LazyListScope
                val value = (first as State<*>).value as List<BookFileInfo>
                val keyFunction = CallbackFunction(23)
                val size = value.size
                val storage = second as StorageViewModel
                val usageContent = UsageItemContent(value, storage)
                // Row keys must be non-null and unique within the list, and the !! throws if the
                // key function returns null for a book.
                listScope.items(size, key = { keyFunction(value[it])!! }) { usageContent(this, it) }
                return Unit
            }
            11 -> {
                // A true arg reloads the current account's sync time into the state; the busy flag
                // is cleared whether or not that happens.
                if (arg as Boolean) {
                    val syncTime = SyncPrefs.getCurrentAccountSyncTime()
                    (first as MutableState<Long>).value = syncTime
                }
                val busy = false
                (second as MutableState<Boolean>).value = busy
                return Unit
            }
            12 -> {
                val listScope = arg as LazyListScope
                val fragment = second as SearchFragment
                val countHeader = SearchCountComposable(fragment, 0)
                // Two header rows come before the paged results, and each result row is keyed
                // through CallbackFunction 25 so rows keep their identity as pages load.
                listScope.item { countHeader.Content() }
                val secondHeader = SearchCountComposable(fragment, 1)
                listScope.item { secondHeader.Content() }
                @Suppress("UNCHECKED_CAST")
                val items = first as LazyPagingItems<Any>
                // The item count comes from the paged items when the list content is built.
                val count = items.itemCount
                val keyFunction = CallbackFunction(25)
                val itemsSpec = items.itemKey { keyFunction.invoke(it) as Any }
                val itemRenderer = LazyItemRenderer(fragment, items, 1)
                listScope.items(count, itemsSpec) { itemRenderer.Content(this, it) }
                return Unit
            }
            13 -> {
                val snippets = arg as Map<*, *>
                // The adapter is updated only while the fragment's view binding exists.
                // notifyDataSetChanged rebinds every row, because the notes map is replaced as a
                // whole.
                if ((first as ViewerBookmarkFragment).binding != null) {
                    val adapter = second as BookmarkAdapter
                    adapter.notes = snippets as Map<String, String?>
                    adapter.notifyDataSetChanged()
                }
                return Unit
            }
            14 -> {
                val hasResults = arg as Boolean
                val fragment = first as ViewerSearchFragment
                val gone = 8
                // With results, the searching text is hidden and exactly one of the result list or
                // the empty text is shown. For example, zero results gives a hidden list and a
                // visible empty text, while any results do the opposite.
                if (hasResults) {
                    val binding = fragment.binding!!
                    (binding.contentSearchingText as TextView).visibility = 8
                    val activity = second as EpubViewerActivity
                    val results = activity.requireEpubWebViewer().searchResults as List<*>
                    val listBinding = fragment.binding!!
                    val listVisibility = if (results.isEmpty()) 8 else 0
                    (listBinding.contentSearchResultView as RecyclerView).visibility = listVisibility
                    val emptyBinding = fragment.binding!!
                    val emptyVisibility = if (results.isEmpty()) 0 else gone
                    (emptyBinding.contentSearchEmptyText as TextView).visibility = emptyVisibility
                    val adapterBinding = fragment.binding!!
                    val query = activity.requireEpubWebViewer().pendingQuery
                    // A new adapter is built on each call from the viewer's current results and
                    // its pending query.
                    val adapter = MultiTypeListAdapter(results as List<ContentSearchResultItemModel>, query, fragment)
                    (adapterBinding.contentSearchResultView as RecyclerView).adapter = adapter
                } else {
                    // Without results, both the list and the empty text are hidden.
                    val binding = fragment.binding!!
                    (binding.contentSearchResultView as RecyclerView).visibility = 8
                    val emptyBinding = fragment.binding!!
                    (emptyBinding.contentSearchEmptyText as TextView).visibility = 8
                }
                return Unit
            }
            15 -> {
                val error = arg as Throwable
                // The optional callback is called with null, and nothing happens when none was
                // supplied.
                val callback = second as UnaryFunction?
                if (callback != null) {
                    callback.invoke(null)
                }
                return Unit
            }
            16 -> {
                // With no application instance, no categories are read and only cacheStore is
                // updated.
                val app = TaiwanCloudLibraryApplication.instance
                val viewModel = first as RestoreViewModel
                if (app != null) {
                    // The stored row is looked up by the key passed as second. Its book JSON goes
                    // to progressStore and its magazine JSON goes to bookmarkStore, each parsed as
                    // a CategoryPackModel.
                    val categories = app.chateauxDatabase.categoriesDao().get(second as String)
                    if (categories != null) {
                        viewModel.progressStore.postValue(
                            Gson().fromJson(categories.book, CategoryPackModel::class.java))
                        viewModel.bookmarkStore.postValue(
                            Gson().fromJson(categories.magazine, CategoryPackModel::class.java))
                    }
                }
                // false is posted on every path, including when no row was found; postValue allows
                // the call from a background thread.
                viewModel.cacheStore.postValue(false)
                return Unit
            }
            17 -> {
                // Reports whether a page is landscape, reading only the image bounds and caching the answer.
                val page = arg as Int
                val pageIndex = page
                val cache = (first as PdfViewerViewModel).landscapeCache
                val cached = cache[page]
                var landscape: Boolean
                if (cached != null) {
                    landscape = cached
                } else {
                    // On a cache miss, the page bytes are read through second, which may be a
                    // different PdfViewerViewModel from the one that owns the cache.
                    val bytes = (second as PdfViewerViewModel).readPageBytes(pageIndex)
                    landscape = false
                    if (bytes != null) {
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds set, only the dimensions are read and no pixel
                        // memory is allocated.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                        val outWidth = options.outWidth
                        // Only a decode with both dimensions positive is cached, so null bytes or
                        // unreadable data return false and are tried again on the next call. For
                        // example, 1200×800 caches true, and 800×800 caches false.
                        if (outWidth > 0) {
                            val outHeight = options.outHeight
                            if (outHeight > 0) {
                                if (outWidth > outHeight) {
                                    landscape = true
                                }
                                cache[page] = landscape
                            }
                        }
                    }
                }
                return landscape
            }
            // 18: kotlinx-coroutines-android's HandlerContext (a cancelled delay drops its resume runnable).
            19 -> {
                val bookmark = second as Bookmarks
                val connection = arg as SQLiteConnection
                // The DAO body runs with the connection passed in as arg, and its result is
                // returned unchanged.
                return BookmarksDao_Impl.runAdd(first as BookmarksDao_Impl, bookmark, connection)
            }
            20 -> {
                val connection = arg as SQLiteConnection
                // The book id captured as second is the query key, and the row found on this
                // connection is returned.
                return BookshelfDao_Impl.queryByBookId(first as BookshelfDao_Impl, second as String, connection)
            }
            21 -> {
                val ids = second as List<*>
                val connection = arg as SQLiteConnection
                // Here first is a String and second is the list of ids to delete; both are
                // forwarded together with the connection.
                return OpenBookPendingEventDao_Impl.deleteByIdsBody(first as String, ids as List<Long>, connection)
            }
            else -> {
                val error = arg as Throwable
                (first as CompletableDeferred<Any?>).complete(null)
                return Unit
            }
        }
        return null
    }
}
