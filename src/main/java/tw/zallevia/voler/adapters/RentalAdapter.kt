/*
 * Binds the list of rented books: cover, unread dot, creators, remaining loan time and the lending
 * site's name. Each row gets a BookManager from DownloadManager. Its status and progress LiveData
 * are observed under the lifecycle owner, and they drive the download overlays, the status icons
 * and the reading-progress bar. Taps on the cover and choices in the popup menu call download,
 * pause, cancel or remove on that manager. Reading goes through TelsaRenRepository, and the
 * loaded profile is passed to the listener. setLifecycleOwner must be called before rows are
 * bound, or no observers are attached.
 */
package tw.zallevia.voler.adapters

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.LinearProgressIndicator

import kotlin.math.roundToInt

import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.BookManager
import tw.zallevia.voler.cores.ChateauxManager
import tw.zallevia.voler.cores.DownloadManager
import tw.zallevia.voler.cores.ReadingProgressHelper
import tw.zallevia.voler.cores.UserInterfaceUtility
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.customViews.CircleProgressBarView
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.enums.RentalTransType
import tw.zallevia.voler.models.TelsaRenModel
import tw.zallevia.voler.repositories.TelsaRenRepository

class RentalAdapter(private val rentingList: List<Bookshelf>, private val listener: OnRentalActionListener): RecyclerView.Adapter<RentalAdapter.ViewHolder>() {
    /**
     * Callbacks for actions the adapter does not handle itself: returning a book, showing details,
     * and opening the reader with a loaded profile.
     */
    interface OnRentalActionListener{
        fun onReturnClick(book: Bookshelf)
        fun onDetailClick(book: Bookshelf)
        fun onReadClick(book: Bookshelf, profile: TelsaRenModel)
    }
    /**
     * While this is null, manageBook skips observing status and progress, so the overlays and
     * icons stay as the layout sets them.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    fun setLifecycleOwner(owner: LifecycleOwner) {
        this.lifecycleOwner = owner
    }

    /**
     * Looks up all row views once per holder so that binding only sets their values.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.book_cover_image)
        val unreadPoint: ImageView = itemView.findViewById(R.id.book_unread_point)
        val menuIcon: ImageView = itemView.findViewById(R.id.renting_menu_icon)
        val bookTitle: TextView = itemView.findViewById(R.id.book_title_text)
        val creator: TextView = itemView.findViewById(R.id.book_creator_text)
        val rentalSite: TextView = itemView.findViewById(R.id.rental_site_text)
        val remainingTime: TextView = itemView.findViewById(R.id.remaining_time_text)
        val progressBarLayout: FrameLayout = itemView.findViewById(R.id.progress_bar_layout)
        val progressBar: CircleProgressBarView = itemView.findViewById(R.id.progress_bar)
        val progressLabel: TextView = itemView.findViewById(R.id.progress_label)
        val processingCircle: View = itemView.findViewById(R.id.processing_circle)
        val inCloudStatusIcon: FrameLayout = itemView.findViewById(R.id.status_in_cloud_icon)
        val downloadedStatusIcon: FrameLayout = itemView.findViewById(R.id.status_downloaded_icon)
        val readingProgressBar: LinearProgressIndicator = itemView.findViewById(R.id.reading_progress_bar)
        var boundManager: BookManager? = null
        var statusObserver: Observer<Int>? = null
        var progressObserver: Observer<Double>? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.component_renting_list_item, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rentingList[position]

        // The cover is stored as encoded image bytes and is decoded on every bind.
        item.coverImage?.let {
            val bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
            holder.coverImage.setImageBitmap(bitmap)
        } ?: holder.coverImage.setImageDrawable(null)

        // The unread dot stays visible until the book has been opened once. openForRead clears it.
        holder.unreadPoint.visibility = UserInterfaceUtility.visibility(!(item.isOpenedBook))

        holder.bookTitle.text = item.title

        holder.creator.text = Utility.getCreatorString(item.articleAuthor, item.pictureAuthor, item.translator)

        val now = Utility.getTimestamp()
        // Seconds left until expiry. Zero or less means the loan has expired.
        val duration = item.expiryTimestamp - now

        // Remaining time in seconds, shown as days and hours
        if(duration > 0){
            // Splits the time into whole days and leftover hours. For example, 200000 s gives 2
            // days and a remainder of 27200 s, which is 7 hours.
            val days = duration / 86400
            val hoursDuration = duration % 86400
            val hours = hoursDuration / 3600

            if(days > 0)
                holder.remainingTime.text = "借閱期限剩餘 $days" + "天$hours" +"小時"
            else{
                // Under one day only hours are shown, rounded down, so 5000 s shows 1 hour and
                // anything under 3600 s shows 0.
                val simpleHours = duration / 3600
                holder.remainingTime.text = "借閱期限剩餘 $simpleHours" + "小時"
            }
        }else{
            holder.remainingTime.text = "已過期"
        }

        // The site name is looked up by siteId in the local chateaux table. The fixed library
        // prefix before "@" is cut, so only the "@…" part is shown. No match leaves the text as it
        // was.
        TaiwanCloudLibraryApplication.getInstance()?.let { instance ->
            instance.chateauxDatabase.chateauxDao().get(item.siteId)?.let {
                holder.rentalSite.text = it.name.replace("台灣雲端書庫@", "@")
            }
        }

        manageBook(holder, position)
    }

    override fun getItemCount(): Int = rentingList.size

    /**
     * Loads the book's profile from the repository and opens the reader through the listener only
     * when the callback gets a non-null profile. A null result does nothing.
     */
    private fun launchViewer(book: Bookshelf, instance: RentalAdapter){
        val repository = TelsaRenRepository(book.bookId)
        repository.getData {
            if(it != null){
                instance.listener.onReadClick(book, it)
            }
        }
    }

    /**
     * On the first read, openBook runs before the viewer opens. Only on success is the book marked
     * opened and the dot hidden, but the viewer is launched either way.
     */
    private fun openForRead(holder: ViewHolder, item: Bookshelf, bm: BookManager){
        if(item.isOpenedBook){
            launchViewer(item, this)
        }else{
            bm.openBook {
                if(it) {
                    item.isOpenedBook = true
                    holder.unreadPoint.visibility = View.GONE
                }
                launchViewer(item, this)
            }
        }
    }

    /**
     * Connects one row to its book's download state. The observers decide what the row shows, and
     * the click handlers turn the current status into actions.
     */
    private fun manageBook(holder: ViewHolder, position: Int){
        val item = rentingList[position]
        val bm = DownloadManager.getInstance().getBookManager(item)

        // Progress arrives as a fraction, for example 0.456 gives 46 on the ring. The percent
        // label is written only while Downloading, so the Processing and Paused labels set by the
        // status observer are not overwritten.
        val downloadProgressObserver = Observer<Double> { progress ->
            val percent = (progress * 100).roundToInt()
            holder.progressBar.setProgressWithAnimation(percent)
            if(bm.status.value == BookStatus.Downloading.code){
                holder.progressLabel.text = "$percent%"
            }
        }

        val downloadStatusObserver = Observer<Int> { status ->
            if(status == BookStatus.Downloading.code || status == BookStatus.Processing.code || status == BookStatus.Paused.code){
                holder.progressBarLayout.visibility = View.VISIBLE
            }else{
                holder.progressBarLayout.visibility = View.INVISIBLE
            }

            if(status == BookStatus.Downloading.code || status == BookStatus.Paused.code){
                holder.progressBar.visibility = View.VISIBLE
            }else{
                holder.progressBar.visibility = View.INVISIBLE
            }

            if(status == BookStatus.Processing.code){
                holder.processingCircle.visibility = View.VISIBLE
            }else{
                holder.processingCircle.visibility = View.GONE
            }

            // During Downloading only the colour is set here, because the progress observer
            // supplies the percent text.
            if(status == BookStatus.Downloading.code){
                holder.progressLabel.visibility = View.VISIBLE
                holder.progressLabel.setTextColor(Color.WHITE)
            }else if (status == BookStatus.Processing.code){
                holder.progressLabel.visibility = View.VISIBLE
                holder.progressLabel.text = "處理中"
                holder.progressLabel.setTextColor(Color.DKGRAY)
            }else if (status == BookStatus.Paused.code){
                holder.progressLabel.visibility = View.VISIBLE
                holder.progressLabel.text = "已暫停"
                holder.progressLabel.setTextColor(Color.WHITE)
            }else{
                holder.progressLabel.visibility = View.GONE
                holder.progressLabel.text = ""
            }

            if(status == BookStatus.InCloud.code){
                holder.inCloudStatusIcon.visibility = View.VISIBLE
            }else{
                holder.inCloudStatusIcon.visibility = View.GONE
            }

            // Only downloaded books show the reading-progress bar, filled from the stored reading
            // fraction. For example, 0.3 gives 30.
            if(status == BookStatus.Downloaded.code){
                holder.downloadedStatusIcon.visibility = View.VISIBLE

                val progress = ReadingProgressHelper.getInstance().getReadingProgress(item.bookId)
                holder.readingProgressBar.visibility = View.VISIBLE
                holder.readingProgressBar.progress = (progress * 100).roundToInt()
            }else{
                holder.downloadedStatusIcon.visibility = View.GONE
                holder.readingProgressBar.visibility = View.GONE
            }
        }

        holder.boundManager?.let { old ->
            holder.statusObserver?.let { old.status.removeObserver(it) }
            holder.progressObserver?.let { old.progress.removeObserver(it) }
        }

        lifecycleOwner?.let {
            bm.status.observe(it, downloadStatusObserver)
            bm.progress.observe(it, downloadProgressObserver)
            holder.boundManager = bm
            holder.statusObserver = downloadStatusObserver
            holder.progressObserver = downloadProgressObserver
        }

        // The menu is built fresh on each tap from the status at that moment.
        holder.menuIcon.setOnClickListener {
            val popupMenu = PopupMenu(holder.itemView.context, holder.coverImage, Gravity.START)
            popupMenu.menuInflater.inflate(R.menu.renting_list_menu, popupMenu.menu)
            val menu = popupMenu.menu

            // All status-dependent items are hidden first and then re-shown for the current
            // status. The detail item is never hidden, so it is always offered.
            menu.findItem(R.id.renting_item_download).isVisible = false
            menu.findItem(R.id.renting_item_read).isVisible = false
            menu.findItem(R.id.renting_item_remove_download).isVisible = false
            menu.findItem(R.id.renting_item_resume_download).isVisible = false
            menu.findItem(R.id.renting_item_cancel_download).isVisible = false
            menu.findItem(R.id.renting_item_return).isVisible = false

            // A status not listed here, such as Processing, leaves only detail and possibly
            // return.
            when(bm.status.value){
                BookStatus.InCloud.code -> {
                    menu.findItem(R.id.renting_item_download).isVisible = true
                }
                BookStatus.Downloading.code -> {
                    menu.findItem(R.id.renting_item_cancel_download).isVisible = true
                }
                BookStatus.Paused.code -> {
                    menu.findItem(R.id.renting_item_resume_download).isVisible = true
                    menu.findItem(R.id.renting_item_cancel_download).isVisible = true
                }
                BookStatus.Downloaded.code -> {
                    menu.findItem(R.id.renting_item_read).isVisible = true
                    menu.findItem(R.id.renting_item_remove_download).isVisible = true
                }
            }

            // Early return needs the site's returnEarly setting to be present and enabled. Point
            // and Free loans then follow allowPointType, Copy loans are always allowed, and other
            // types never are.
            var allowReturn = false
            TaiwanCloudLibraryApplication.getInstance()?.let { instance ->
                instance.chateauxDatabase.chateauxDao().get(item.siteId)?.let {
                    val chateaux = ChateauxManager.getInstance().convertProfile(it.profile)
                    val rs = chateaux.settings.returnEarly
                    if(rs == null || !rs.enable) {
                        // Leaves only the inner let, so allowReturn stays false.
                        return@let
                    }
                    when(item.transType){
                        RentalTransType.Point, RentalTransType.Free -> {
                            allowReturn = rs.allowPointType
                        }
                        RentalTransType.Copy -> {
                            allowReturn = true
                        }
                        else -> {}
                    }
                }
            }

            if(allowReturn){
                menu.findItem(R.id.renting_item_return).isVisible = true
            }

            // Download and resume both call download(). The listener returns true so every
            // selection counts as handled.
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when(menuItem.itemId){
                    R.id.renting_item_download -> {
                        bm.download()
                    }
                    R.id.renting_item_resume_download -> {
                        bm.download()
                    }
                    R.id.renting_item_cancel_download -> {
                        bm.cancelDownload()
                    }
                    R.id.renting_item_remove_download -> {
                        bm.removeDownload()
                    }
                    R.id.renting_item_read -> {
                        openForRead(holder, item, bm)
                    }
                    R.id.renting_item_detail -> {
                        listener.onDetailClick(item)
                    }
                    R.id.renting_item_return -> {
                        listener.onReturnClick(item)
                    }
                }
                true
            }

            popupMenu.show()
        }

        // A tap on the cover is a shortcut based on status. InCloud starts a download, Downloading
        // pauses, Paused resumes, and Downloaded opens the book. Other statuses ignore the tap.
        holder.coverImage.setOnClickListener {
            when(bm.status.value){
                BookStatus.InCloud.code -> {
                    bm.download()
                }
                BookStatus.Downloading.code -> {
                    bm.pauseDownload()
                }
                BookStatus.Paused.code -> {
                    bm.download()
                }
                BookStatus.Downloaded.code -> {
                    openForRead(holder, item, bm)
                }
            }
        }
    }
}
