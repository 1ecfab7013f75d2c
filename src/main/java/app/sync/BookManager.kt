/*
 * Tracks one bookshelf row's download and exposes its status and progress as LiveData. download()
 * checks the bookId, marks the row Downloading and hands a DownloadBookAction to
 * TelsaRenRepository. downloadAudios fetches each audio archive into the Temp folder and unzips it
 * under Books/<bookId>. abortDownload undoes a failed download by deleting its files, resetting
 * the status to InCloud and showing the error. The companion keeps one manager per bookId and
 * posts callbacks and toasts to the main thread.
 */
package app.sync

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import android.widget.Toast
import app.apikey.ErrorPresentation
import app.bookshelf.ui.StatusCallback
import app.util4.getAppContext
import io.reactivex.disposables.Disposables
import okhttp3.OkHttpClient
import tw.zallevia.voler.cores.FileManager
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.repositories.TelsaRenRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.models.TelsaRenModel
import java.io.File

internal class BookManager(val bookshelf: Bookshelf) {
    /**
     * Holds BookStatus codes. download() reads the old value before overwriting it, and sets it
     * with .value, which LiveData allows only on the main thread.
     */
    val statusLiveData = MutableLiveData<Int>()
    val progressLiveData = MutableLiveData<Double>()

    var downloadState: Any = Disposables.disposed()

    /** The client of this book's downloads. */
    val http = lazy { HttpClientHolder(OkHttpClient()) }

    /**
     * Built on first use, which also forces the lazy http holder, so every download of this
     * manager shares one OkHttpClient.
     */
    val downloader: DownloadProgress by lazy {
        DownloadProgress(http.value)
    }

    /**
     * Returns true only if every audio downloads without an exception. A failed audio does not
     * stop the loop, later ones are still tried, and an empty list returns true.
     */
    suspend fun downloadAudios(response: TelsaRenModel): Boolean {
        val tempPath = getAppContext().getExternalFilesDir("Temp")
        var success = true

        for (audio in response.audios) {
            // The archive keeps the URL's last path segment as its name, so .../x/a1.zip becomes
            // Temp/a1.zip.
            val audioName = audio.downloadUrl.split("/").last()
            // A null Temp folder throws here, outside the try, so it leaves the method instead of
            // setting success to false.
            val audioZip = File(tempPath!!.path + "/" + audioName)
            val audioUnziped =
                getAppContext().getExternalFilesDir("Books/${bookshelf.bookId}/audio${audio.code}")

            try {
                val audioTask = downloader.fileDownloadCoroutine(audio.downloadUrl, audioZip)
                if (audioTask) {
                    // Extracts into Books/<bookId>/audio<code>. An exception from unzip is caught
                    // below and counts as a failure.
                    FileManager.unzip(audioZip.path, audioUnziped!!.path)

                    // Remove the archive shortly after it has been extracted
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Runs on the main looper 500 ms later, so the archive may still exist
                        // when the method returns.
                        audioZip.delete()
                    }, 500)
                } else {
                    success = false
                }
            } catch (ex: Exception) {
                success = false
            }

        }

        return success
    }

    /**
     * Removes the book's folder tree and its Temp zip. Each is deleted only if it exists, so files
     * that were never downloaded are skipped.
     */
    fun deleteBookFiles() {
        val booksPath = getAppContext().getExternalFilesDir("Books")!!
        val bookZip = File(booksPath.path + "/" + bookshelf.bookId)

        if (bookZip.exists()) {
            bookZip.deleteRecursively()
        }

        val tempPath = getAppContext().getExternalFilesDir("Temp")!!
        val bookZip2 = File(tempPath.path + "/" + bookshelf.bookId + ".zip")
        if (bookZip2.exists()) {
            bookZip2.delete()
        }
    }

    fun download() {
        if (bookshelf.bookId != null && !bookshelf.bookId.isBlank()) {
            // Recorded before the status becomes Downloading, and passed on so the action knows
            // the row was Paused.
            val isPaused =
                statusLiveData.value == BookStatus.Paused.code
            statusLiveData.value = BookStatus.Downloading.code
            TelsaRenRepository(bookshelf.bookId).getData(
                DownloadBookAction(this, isPaused)
            )
        } else {
            // A null or blank bookId, even "  ", is reported to Crashlytics as a non-fatal with
            // the title (or "unknown") and seqNo, and is not downloaded.
            val error_message = "BookManager.download() called with null or blank bookId"
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "book_manager_download_null_book_id")
            crashlytics.setCustomKey("book_title", bookshelf.title ?: "unknown")
            crashlytics.setCustomKey("seq_no", bookshelf.seqNo)
            crashlytics.log(error_message)
            crashlytics.recordException(IllegalArgumentException("Bookshelf data has null or blank bookId"))

            Log.e(
                "BookManager",
                "Cannot download book: bookId is null or blank (seqNo: ${bookshelf.seqNo}, title: ${bookshelf.title})"
            )

            // Puts the row back to InCloud so it does not stay stuck in Downloading.
            statusLiveData.value = BookStatus.InCloud.code
        }
    }

    fun abortDownload(error: ErrorPresentation, callback: (Boolean) -> Any?) {
        deleteBookFiles()
        // postValue is used here, so this path can run off the main thread.
        statusLiveData.postValue(BookStatus.InCloud.code)
        notifyCompletion(error)
        // The callback runs right away with false. The toast above only appears later, on the main
        // thread.
        callback.invoke(false)
    }

    companion object {
        /** The bookshelf rows' managers, one per bookId. */
        val managers = HashMap<String, BookManager>()

        /** Sends the open-book acknowledgement of the manager's book for the account. */
        suspend fun openWithBinding(accountId: String, manager: BookManager, binding: Binding, callback: StatusCallback) {
            OpenBookCoroutine(accountId, manager, binding, callback).run()
        }

        fun notifyStatus(autoRetry: Boolean, callback: StatusCallback) {
            // Defers the callback to the main thread and passes the autoRetry flag through
            // unchanged.
            Handler(Looper.getMainLooper()).post {
                callback.invoke(autoRetry)
            }
        }

        /** Shows the error of a failed download or book key on the main thread. */
        fun notifyCompletion(error: ErrorPresentation) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(getAppContext(), error.toDisplayString, Toast.LENGTH_LONG).show()
            }
        }
    }
}
