/*
 * Turns popup menu picks on a bookshelf card into actions on the card's BookManager, its adapter
 * and the hosting BookshelfFragment. Download and menu_open both stop early when showRentalExpired
 * returns true, and otherwise start a download. cancel_download and unzip dispose any running
 * download, delete the book's local files and put the status and progress LiveData back to InCloud
 * and 0.0. The bookmark item navigates to the bookmarks screen with the book id, and return_book
 * offers a confirmation dialog only for a book that has been opened.
 */
package app.bookshelf.ui

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import app.announcement.DialogDismissListener
import app.sync.BookManager
import app.sync.RequestSigner
import app.ui.DialogClickListener
import app.util4.getAppContext
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.io.File
import tw.zallevia.voler.R
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.fragments.BookshelfFragment

/** Handles popup menu item clicks for the bookshelf book cards. */
internal class BookshelfMenuListener2(
    private val adapter: MultiTypeListAdapter,
    holder: BookshelfViewHolder,
    private val state: BookManager,
    private val book: Bookshelf
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.download -> {
                // When showRentalExpired returns true the click is consumed without starting a
                // download.
                if (adapter.showRentalExpired(book)) return true
                state.download()
                return true
            }
            R.id.menu_open -> {
                if (adapter.showRentalExpired(book)) return true
                state.download()
                return true
            }
            R.id.cancel_download -> {
                val bookshelf = state.bookshelf
                if (!(state.downloadState as Disposable).isDisposed) {
                    (state.downloadState as Disposable).dispose()
                }
                // The slot is replaced with an already disposed placeholder, so later isDisposed
                // checks see no running download instead of touching the old subscription.
                state.downloadState = Disposables.disposed()
                // The partial archive lives at Temp/<bookId>.zip under app-specific external
                // storage; the !! throws if that directory is unavailable.
                val filePath =
                        getAppContext().getExternalFilesDir("Temp")!!.path +
                                "/" +
                                bookshelf.bookId +
                                ".zip"
                val filePath2 = File(filePath)
                if (filePath2.exists()) {
                    filePath2.delete()
                }
                state.statusLiveData.setValue(BookStatus.InCloud.code)
                state.progressLiveData.setValue(0.0)
                return true
            }
            // Unlike cancel_download, this also removes the extracted book folder Books/<bookId>,
            // with everything in it, before deleting the temp zip.
            R.id.unzip -> {
                val bookshelf = state.bookshelf
                if (!(state.downloadState as Disposable).isDisposed) {
                    (state.downloadState as Disposable).dispose()
                    state.downloadState = Disposables.disposed()
                }
                val filePath3 =
                        getAppContext().getExternalFilesDir("Books")!!.path +
                                "/" +
                                bookshelf.bookId
                val filePath4 = File(filePath3)
                if (filePath4.exists()) {
                    filePath4.deleteRecursively()
                }
                val filePath5 =
                        getAppContext().getExternalFilesDir("Temp")!!.path +
                                "/" +
                                bookshelf.bookId +
                                ".zip"
                val filePath6 = File(filePath5)
                if (filePath6.exists()) {
                    filePath6.delete()
                }
                state.statusLiveData.setValue(BookStatus.InCloud.code)
                state.progressLiveData.setValue(0.0)
                return true
            }
            R.id.open -> {
                adapter.openBook(book, state)
                return true
            }
            R.id.bookmark -> {
                // In bookshelf mode adapter.state holds the hosting BookshelfFragment.
                val fragment = adapter.state as BookshelfFragment
                val navController = findNavController(fragment)
                val bookId = book.bookId
                val args = HashMap<String, Any>()
                // This check sits outside the try, so a null bookId escapes onMenuItemClick as an
                // IllegalArgumentException instead of being logged.
                if (bookId == null) {
                    throw IllegalArgumentException(
                            "Argument \"bookId\" is marked as non-null but was passed a null value."
                    )
                }
                args["bookId"] = bookId
                try {
                    val bundle = Bundle()
                    if (args.containsKey("bookId")) {
                        bundle.putString("bookId", args["bookId"] as String)
                    }
                    navController.navigate(R.id.action_nav_Bookshelf_to_nav_Bookmarks, bundle, null)
                } catch (e: IllegalArgumentException) {
                    // A failed navigation, such as an action not valid from the current
                    // destination, is only logged, and the click still counts as handled.
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
                return true
            }
            R.id.return_book -> {
                val fragment = adapter.state as BookshelfFragment
                // Early return is offered only for a book already opened; the positive button
                // hands the fragment and book to a DialogClickListener with code 0, and the
                // negative button gets a DialogDismissListener with code 3.
                if (book.isOpenedBook) {
                    AlertDialog.Builder(fragment.requireContext())
                            .setMessage("是否確定提前歸還？")
                            .setCancelable(true)
                            .setPositiveButton(
                                    "確定歸還",
                                    DialogClickListener(0, fragment, book)
                            )
                            .setNegativeButton("取消", DialogDismissListener(3))
                            .show()
                    return true
                }
                // An unopened book gets a message instead of the dialog, then falls through to the
                // shared return true.
                RequestSigner.showMessage("未開啟閱讀的借閱、無法提前歸還", fragment.requireContext())
            }
        }
        // Ids not matched above also land here, so every menu pick is reported as handled.
        return true
    }
}
