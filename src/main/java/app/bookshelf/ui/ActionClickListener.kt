/*
 * Turns a click into one of four actions picked by an integer mode; the target, source and extra
 * values are cast in onClick to the types that mode needs. Mode 0 drives a book's download or
 * opens it, mode 1 goes from a book page to its publisher, mode 2 applies a year-month choice and
 * closes its dialog, and any other mode opens the site-binding web view. Values that don't match
 * their mode make the casts throw ClassCastException.
 */
package app.bookshelf.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import app.sync.BookManager
import app.ui.ActionSiteLoginFragmentToWebViewFragmentForBindSite
import app.ui.BookToPublisherAction
import app.util3.FragmentUtils
import androidx.navigation.fragment.NavHostFragment
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.R
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.SearchFragment
import tw.zallevia.voler.fragments.SiteLoginFragment
import tw.zallevia.voler.protocols.TclChateauxProfile

internal class ActionClickListener private constructor(
    private val mode: Int,
    private val target: Any,
    private val source: Any,
    private val extra: Any
) : View.OnClickListener {

    /**
     * Bookshelf form, always mode 0: the BookManager becomes target, the adapter source and the
     * Bookshelf extra, while holder is not stored.
     */
    constructor(
        fragment: MultiTypeListAdapter,
        holder: BookshelfViewHolder,
        status: BookManager,
        bookshelf: Bookshelf
    ): this(
        0, status, fragment, bookshelf
    )
    constructor(
        fragment: Fragment,
        source: Any,
        extra: Any,
        mode: Int
    ): this(
        mode, fragment, source, extra
    )

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val status = target as BookManager
                val downloadStatus = status.statusLiveData.value;
                val bookshelf = extra as Bookshelf
                val fragment = source as MultiTypeListAdapter
                // A Downloading book can always be paused; any other state goes ahead only when
                // showRentalExpired returns false for this bookshelf.
                if ((downloadStatus != null && downloadStatus == BookStatus.Downloading.code) || !fragment.showRentalExpired(bookshelf)) {
                    val downloadStatus = status.statusLiveData.value;
                    if (downloadStatus != null && downloadStatus == BookStatus.InCloud.code) {
                        status.download()
                    } else if (downloadStatus != null && downloadStatus == BookStatus.Downloading.code) {
                        // The status becomes Paused before cancelling. downloadState is then
                        // replaced with a disposed handle, so a later tap resumes through download().
                        status.statusLiveData.value = BookStatus.Paused.code
                        // downloadState is cast to Disposable here, so it must hold one; it is
                        // disposed only while still live, then replaced below.
                        if (!(status.downloadState as Disposable).isDisposed) {
                            (status.downloadState as Disposable).dispose()
                        }
                        status.downloadState = Disposables.disposed()
                    } else if (downloadStatus != null && downloadStatus == BookStatus.Paused.code) {
                        status.download()
                    } else if (downloadStatus != null && downloadStatus == BookStatus.Downloaded.code) {
                        // Downloaded hands both the bookshelf and its manager to the adapter; any
                        // other status falls through with no action.
                        fragment.openBook(bookshelf, status)
                    }
                }
            }
            1 -> {
                val fragment = target as BookFragment
                val navController = NavHostFragment.findNavController(
                    fragment
                )
                val siteId = fragment.siteId
                // In this mode source carries the book id and extra the string passed as the
                // publisher action's third argument.
                val bookId = source as Int
                FragmentUtils.navigateSafely(
                    navController, BookToPublisherAction(
                    siteId,
                    bookId,
                    extra as String
                ))
            }
            2 -> {
                // The IntRef is read at click time, so the listener applies whatever index the ref
                // holds now, not the value it held when the listener was built.
                val index = source as Ref.IntRef
                // The filter holds its key as text.
                (target as SearchFragment).yearMonthFilter.value = index.element.toString()
                (extra as Dialog).dismiss()
            }
            else -> {
                val fragment = target as SiteLoginFragment
                // The bind-site URL comes from the profile and the !! throws if it is null; the
                // title text is looked up through the TextView's resources.
                FragmentUtils.navigateSafely(
                    NavHostFragment.findNavController(
                    fragment
                ), ActionSiteLoginFragmentToWebViewFragmentForBindSite(
                    (source as TclChateauxProfile).applyingOnlineUrl!!,
                    (extra as TextView).resources.getString(R.string.choose_sn)
                ))
            }
        }
    }
}
