/*
 * Serves three kinds of list, chosen by the constructor: in-book search results with the keyword
 * highlighted (mode 0), rented bookshelf books (mode 1) and saved search history (mode 2). The
 * constructors give viewType, items, state and host a different type in each mode, so every method
 * switches on viewType before casting them. Bookshelf rows reuse or create a BookManager from a
 * shared cache keyed by bookId and observe its status and progress LiveData. openBook checks loan
 * expiry, repair progress, the signed-in account and the site binding, and only then opens the
 * book on an IO coroutine.
 */
package app.bookshelf.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import tw.zallevia.voler.repositories.TelsaRenRepository
import app.announcement.DiagnosisPrefs
import app.repair.RepairSessionStore
import app.repair.RepairStage
import app.sync.AppPaths
import app.sync.BookManager
import app.sync.LoadingPulse
import app.sync.RequestSigner
import app.sync.TimeSyncService
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.database.bookshelf.isRentalExpired
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.fragments.SearchFragment
import tw.zallevia.voler.fragments.ViewerSearchFragment
import tw.zallevia.voler.models.ContentSearchResultItemModel
import java.io.File

class MultiTypeListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter mode is 0, 1 or 2. It is fixed for the adapter's lifetime and is separate from
     * the view type RecyclerView passes in.
     */
    val viewType: Int
    /**
     * This holds the result list in mode 0, the rented bookshelf list in mode 1 and the
     * SearchFragment in mode 2.
     */
    val items: Any

    /**
     * This holds the keyword string in mode 0, the BookshelfFragment in mode 1 and the history
     * list in mode 2.
     */
    var state: Any

    /**
     * This holds the ViewerSearchFragment in mode 0 and the shared preferences in mode 2. The
     * bookshelf constructor leaves it null.
     */
    var host: Any? = null

    constructor(result: List<ContentSearchResultItemModel>, keyword: String, fragment: ViewerSearchFragment) {
        this.viewType = 0
        this.items = result
        this.state = keyword
        this.host = fragment
    }


    constructor(rentingList: List<Bookshelf>, fragment: BookshelfFragment) {
        this.viewType = 1
        this.items = rentingList
        this.state = fragment
    }

    constructor(context: Context, searchFragment: SearchFragment) {
        this.viewType = 2
        this.items = searchFragment
        this.state = emptyList<String>()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        this.host = prefs
        // History is read from the "search_history" string set and copied into a list in the set's
        // iteration order, replacing the empty list set just above.
        val stringSet = prefs.getStringSet("search_history", LinkedHashSet<String>())!!
        this.state = ArrayList<String>(stringSet).toList()
    }

    override fun getItemCount(): Int = when (viewType) {
        // Modes 0 and 1 count the entries in items, and mode 2 counts the history entries in
        // state.
        0, 1 -> (items as List<*>).size
        else -> (state as List<*>).size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.viewType) {
            0 -> {
                val h = holder as SearchResultViewHolder
                val excerpt = (items as List<ContentSearchResultItemModel>)[position].excerpt
                val keyword = state as String
                val baseSpan: CharSequence = excerpt
                // This finds case-insensitive, non-overlapping matches: keyword "ab" in "abAbab"
                // gives 0..1, 2..3 and 4..5. An empty keyword would match at every index without
                // moving idx forward, so it is skipped.
                val ranges: List<IntRange> = if (keyword.isNotEmpty()) {
                    val list = mutableListOf<IntRange>()
                    var idx = 0
                    // The loop stops once fewer characters remain than the keyword has.
                    while (idx <= excerpt.length - keyword.length) {
                        val found = baseSpan.indexOf(keyword, idx, true)
                        if (found < 0) break
                        list.add(found until found + keyword.length)
                        idx = found + keyword.length
                    }
                    list
                } else {
                    emptyList()
                }
                val text = if (ranges.isNotEmpty()) {
                    val context: Context = h.itemView.context
                    val color = ContextCompat.getColor(context, R.color.color_accent)
                    val spannable = SpannableString(baseSpan)
                    for (r in ranges) {
                        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE. The span end is exclusive, so the
                        // range's last index is shifted by one.
                        spannable.setSpan(ForegroundColorSpan(color), r.first, r.last + 1, 33)
                    }
                    spannable
                } else {
                    baseSpan
                }
                h.excerptText.text = text
            }
            1 -> {
                val h = holder as BookshelfViewHolder
                val list2 = items as List<Bookshelf>
                val book = list2[position]
                val cover = book.coverImage
                if (cover != null) {
                    // The stored cover bytes are decoded on every bind. A book with no cover shows
                    // the placeholder icon.
                    h.coverImage.setImageBitmap(BitmapFactory.decodeByteArray(cover, 0, cover.size))
                } else {
                    h.coverImage.setImageResource(R.drawable.placeholder_icon)
                }
                // The status icon is shown only for books that have not been opened yet.
                val statusVisibility = if (book.isOpenedBook) View.GONE else View.VISIBLE
                h.statusIcon.visibility = statusVisibility
                h.titleText.text = book.title
                h.authorText.text = RequestSigner.formatAuthors(book.articleAuthor, book.pictureAuthor, book.translator)
                // Remaining time is divided by 3600 to get hours, so it is in seconds. For
                // example, 93,600 gives 26 hours, which shows as 1 day 2 hours. Under a day shows
                // hours only, and zero or less shows the expired text.
                val nowMs = TimeSyncService.instance.now().toInt().toLong()
                val remaining = book.expiryTimestamp - nowMs
                val progressTv = h.progressText
                if (remaining > 0) {
                    val totalHours = remaining / 3600L
                    val days = totalHours / 24L
                    val hours = totalHours % 24L
                    progressTv.text = if (days > 0L) "借閱期限剩餘 ${days}天${hours}小時" else "借閱期限剩餘 ${totalHours}小時"
                } else {
                    progressTv.text = "已過期"
                }
                val appInstance = TaiwanCloudLibraryApplication.instance
                if (appInstance != null) {
                    val siteName = appInstance.chateauxDatabase.chateauxDao().get(book.siteId)
                    // When no site matches, dateText is left as it was.
                    if (siteName != null) {
                        // The site name keeps only the part from "@" on, once the library prefix
                        // is removed.
                        h.dateText.text = siteName.name.replace("台灣雲端書庫@", "@", false)
                    }
                }
                val target = list2[position]
                val cache = BookManager.managers
                var manager = cache[target.bookId]
                // The cached manager is replaced when the book has none or its seqNo differs from
                // this row's record.
                if (manager == null || manager.bookshelf.seqNo != target.seqNo) {
                    val newManager = BookManager(target)
                    val statusLd = newManager.statusLiveData
                    val booksDir = AppPaths.booksDir
                    // A new manager starts as Downloaded when the deployment.done marker exists
                    // under the book's folder in the books directory, and as InCloud otherwise.
                    // Its progress starts at 0.
                    statusLd.setValue(
                        if (booksDir != null && File(booksDir.getPath() + "/" + target.bookId + "/deployment.done").exists()) BookStatus.Downloaded.code else BookStatus.InCloud.code
                    )
                    newManager.progressLiveData.setValue(0.0)
                    cache[target.bookId] = newManager
                    manager = newManager
                }
                val statusObserver = BookStatusObserver(h, target, 0)
                val progressObserver = BookStatusObserver(h, manager, 1)
                // Observers are attached only when host is a LifecycleOwner.
                val owner = host as LifecycleOwner?
                if (owner != null) {
                    manager.statusLiveData.observe(owner, statusObserver)
                    manager.progressLiveData.observe(owner, progressObserver)
                }
                // Both listeners keep the manager chosen above, so menu actions and opening use
                // the same cached instance the row observes.
                h.menuIcon.setOnClickListener(BookshelfMenuListener(this, h, manager, target))
                h.coverImage.setOnClickListener(ActionClickListener(this, h, manager, target))
            }
            else -> {
                val h = holder as SearchHistoryViewHolder
                h.historyText!!.text = (state as List<String>)[position]
            }
        }
    }

    /**
     * The layout is chosen by the adapter mode, not by the viewType parameter. getItemViewType is
     * not overridden, so every row in one adapter shares its mode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (this.viewType) {
        0 -> {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_result, parent, false)
            SearchResultViewHolder(this, v)
        }
        1 -> {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bookshelf_book, parent, false)
            BookshelfViewHolder(v)
        }
        else -> {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_history, parent, false)
            SearchHistoryViewHolder(this, v)
        }
    }

    /**
     * If the loan has expired, this shows both a toast and an alert with the book title and
     * returns true so that the caller stops. It works only in mode 1, where state is the
     * BookshelfFragment.
     */
    fun showRentalExpired(book: Bookshelf): Boolean {
        if (!book.isRentalExpired()) return false
        val fragment = state as BookshelfFragment
        val ctx = fragment.requireContext()
        RequestSigner.showToast("《${book.title}》的借閱期限已到期，無法開啟。", ctx)
        RequestSigner.showAlert(ctx, "《${book.title}》的借閱期限已到期，無法開啟。")
        return true
    }

    internal fun openBook(book: Bookshelf, manager: BookManager) {
        if (showRentalExpired(book)) return
        val repairSession = RepairSessionStore.getInstance(DiagnosisPrefs((state as BookshelfFragment).requireContext())).loadSession()
        // Opening is blocked while a saved repair session is at a stage before CLEARED.
        if (repairSession != null && repairSession.stage.compareTo(RepairStage.CLEARED) < 0) {
            val fragment = state as BookshelfFragment
            Toast.makeText(fragment.requireContext(), "正在完成資料修復，請稍候再開啟書籍", 1).show()
            return
        }
        if (book.isOpenedBook) {
            // Books already opened go through TelsaRenRepository and skip the account and binding
            // checks below.
            TelsaRenRepository(book.bookId).getData(BookOpenCallback(this, book))
            return
        }
        val callback = BookOpenCallback(book, this)
        val appInstance = TaiwanCloudLibraryApplication.instance
        if (appInstance == null) {
            // With no application instance, failure is reported to the callback through
            // notifyStatus(false). A blank account and a missing binding end the same way.
            BookManager.notifyStatus(false, callback)
            return
        }
        val account = appInstance.accountState.userIdLive.value
        if (account == null || account.isBlank()) {
            BookManager.notifyStatus(false, callback)
            return
        }

        val repository = appInstance.bindingRepository
        val binding = repository.getBySite(account, manager.bookshelf.siteId)
        if (binding != null) {
            // The open runs on the IO dispatcher in GlobalScope, so it is not cancelled with the
            // fragment.
            GlobalScope.launch(Dispatchers.IO) {
                BookManager.openWithBinding(account, manager, binding, callback)
            }
            return
        }
        BookManager.notifyStatus(false, callback)
    }
}
