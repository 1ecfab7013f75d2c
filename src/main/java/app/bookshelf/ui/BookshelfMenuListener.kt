/*
 * Opens a popup menu at a book's cover. Its items depend on the book's download status and on the
 * site's early-return settings. Item clicks are then handed to BookshelfMenuListener2 with the
 * same four values.
 */
package app.bookshelf.ui

import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import app.sync.BookManager
import app.sync.ChateauxProfiles
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.enums.RentalTransType

internal class BookshelfMenuListener constructor(
    private val fragment: MultiTypeListAdapter,
    private val holder: BookshelfViewHolder,
    private val status: BookManager,
    private val bookshelf: Bookshelf
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The menu is anchored to the cover image, not to the clicked view, with START gravity.
        val menu = PopupMenu(holder.itemView.context, holder.coverImage, Gravity.START)
        menu.menuInflater.inflate(R.menu.bookshelf, menu.menu)
        // Every optional item is hidden first, so only the ones enabled below show; a null or
        // unlisted status leaves all six hidden.
        menu.menu.also {
            it.findItem(R.id.download).isVisible = false
            it.findItem(R.id.open).isVisible = false
            it.findItem(R.id.unzip).isVisible = false
            it.findItem(R.id.menu_open).isVisible = false
            it.findItem(R.id.cancel_download).isVisible = false
            it.findItem(R.id.return_book).isVisible = false
            // This local shadows the status field only inside this block; the listener created
            // after it still receives the BookManager.
            val status = status.statusLiveData.value;
            if (status != null && status == BookStatus.InCloud.code) {
                it.findItem(R.id.download).isVisible = true
            } else if (status != null && status == BookStatus.Downloading.code) {
                it.findItem(R.id.cancel_download).isVisible = true
            } else if (status != null && status == BookStatus.Paused.code) {
                it.findItem(R.id.menu_open).isVisible = true
                it.findItem(R.id.cancel_download).isVisible = true
            } else if (status != null && status == BookStatus.Downloaded.code) {
                it.findItem(R.id.open).isVisible = true
                it.findItem(R.id.unzip).isVisible = true
            }
            // return@run skips the return option when the application instance or the site record
            // is missing.
            run {
                val dataManager = TaiwanCloudLibraryApplication.instance ?: return@run
                val site = dataManager.chateauxDatabase.chateauxDao().get(bookshelf.siteId) ?: return@run
                                ChateauxProfiles.lock.warmUp()
                val profile = ChateauxProfiles.parseProfile(site.profile)
                val returnEarly = profile.settings.returnEarly
                if (returnEarly != null && returnEarly.enable) {
                    // Copy rentals can always be returned early, Point and Free rentals only when
                    // allowPointType is set, and any other type never.
                    val enable = when (bookshelf.transType) {
                        RentalTransType.Point -> returnEarly.allowPointType
                        RentalTransType.Copy -> true
                        RentalTransType.Free -> returnEarly.allowPointType
                        else -> false
                    }
                    if (enable) {
                        it.findItem(R.id.return_book).isVisible = true
                    }
                }
            }
        }
        menu.setOnMenuItemClickListener(
            BookshelfMenuListener2(fragment, holder, status, bookshelf)
        )
        menu.show()
    }

}
