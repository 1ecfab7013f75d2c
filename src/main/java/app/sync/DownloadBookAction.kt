/*
 * Starts or resumes the download of a book's zip into the app's external Temp folder. It wires the
 * progress, error and completion handlers of an Rx stream to the BookManager. The subscription is
 * kept on manager.downloadState, and each early exit or failure sets the status back to
 * BookStatus.InCloud.
 */
package app.sync

import app.announcement.ActionDispatcher
import app.collections.CallbackDispatcher
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.util4.getAppContext
import java.io.File
import java.util.concurrent.TimeUnit
import app.transport.dispatch.ForwardingCallback
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.models.TelsaRenModel

internal class DownloadBookAction(private val manager: BookManager, private val resume: Boolean) : (TelsaRenModel?) -> Unit {
    /**
     * Uses setValue, so it must be called on the main thread. A null profile means nothing can be
     * fetched.
     */
    override fun invoke(profile: TelsaRenModel?) {
        if (profile == null) {
            manager.statusLiveData.setValue(BookStatus.InCloud.code)
            return
        }
        val downloadDir = getAppContext().getExternalFilesDir("Temp")!!
        val localFile = File(downloadDir.path + "/" + manager.bookshelf.bookId + ".zip")
        // Without resume, any leftover partial file is removed so the download starts from byte
        // zero.
        if (!resume && localFile.exists()) localFile.delete()
        val downloadUrl = profile.downloadUrl ?: run {
            manager.statusLiveData.setValue(BookStatus.InCloud.code)
            return
        }
        try {
            // With resume, an existing 40960-byte file makes startByte 40960, which is passed to
            // FileDownloadTask2 as the point to continue from. Otherwise startByte is 0.
            val startByte = if (resume && localFile.exists()) localFile.length() else 0L
            val http = manager.http.value
            // Progress at most once a second, the latest kept, downloaded on the IO scheduler and
            // reported on the main thread.
            val subscriber = Observable.create(FileDownloadTask2(downloadUrl, startByte, http, localFile))
                .throttleFirst(1, TimeUnit.SECONDS, Schedulers.computation())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ForwardingCallback(CallbackDispatcher(manager, 12), 7),
                    // A failed download is reported to Crashlytics; the book goes back to the cloud
                    // unless it was paused, and the download handle is dropped.
                    ForwardingCallback(ActionDispatcher(2, manager, localFile), 8),
                    BookDownloadTask(manager, profile, localFile, 0)
                )
            // Kept on the manager as the live handle of this download.
            manager.downloadState = subscriber
            return
        } catch (e: Exception) {
            // Only failures while building or subscribing the stream land here. Errors during the
            // transfer go to the error consumer instead.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "book_download_exception")
            crashlytics.setCustomKey("book_id", manager.bookshelf.bookId)
            crashlytics.setCustomKey("book_title", manager.bookshelf.title)
            crashlytics.setCustomKey("download_url", profile.downloadUrl ?: "null")
            crashlytics.log("BookManager.download() exception: ${e.message}")
            crashlytics.recordException(e)

            if (localFile.exists()) localFile.delete()
            manager.statusLiveData.setValue(BookStatus.InCloud.code)
            // An already-disposed handle leaves downloadState non-null but inactive.
            manager.downloadState = Disposables.disposed()
        }
        // Reached only when starting the download failed
        manager.statusLiveData.setValue(BookStatus.InCloud.code)
    }
}
