/*
 * Runs the download, unpacking, key setup and open-book reporting for one bookshelf entry,
 * publishing state through two LiveData fields. download fetches the book profile and streams the
 * zip into Temp/<bookId>.zip through an Rx subscription held in disposable. When it completes, the
 * audio zips are fetched, the book is unzipped into Books/<bookId>, a book key is requested,
 * container.xml is decrypted and the key is stored. pauseDownload, cancelDownload and
 * removeDownload share that subscription and the status value, and download reads a Paused status
 * to decide whether to resume. openBook reports an opening to the server and hands failures to
 * OpenBookSyncManager for retry.
 */
package tw.zallevia.voler.cores

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.models.TelsaRenModel
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.repositories.TelsaRenRepository
import tw.zallevia.voler.security.APIKeyManager
import tw.zallevia.voler.security.CustomerErrorPresentation
import tw.zallevia.voler.security.SecurityCustomerErrorMapper

/**
 * Holds per-book state, so one instance tracks one Bookshelf row; its callbacks compare and
 * overwrite status, so calls on the same instance interact.
 */
class BookManager(val data: Bookshelf) {
    /**
     * Holds BookStatus codes; written with value on the main thread and with postValue from
     * coroutine code, since LiveData only allows setValue on the main thread.
     */
    var status = MutableLiveData<Int>()
    /**
     * Fraction of the transfer, kept at or below 0.99 while downloading and reset to 0.0 on
     * refresh, cancel and remove.
     */
    var progress = MutableLiveData<Double>()

    /**
     * Starts out already disposed so the isDisposed checks in pause, cancel and remove are
     * harmless before any download has begun.
     */
    private var disposable = Disposables.disposed()
    /**
     * Bumped by cancel and remove, so a deploy already under way can tell that its book was
     * dropped before the key is stored.
     */
    @Volatile
    private var downloadSession = 0
    /**
     * Created on first use, so managers that never download build no OkHttpClient.
     */
    private val fileDownloader: FileDownloader by lazy {
        val client = OkHttpClient.Builder().build()
        FileDownloader(client)
    }

    /**
     * Re-reads the status from what FileManager reports for this bookId and clears any progress
     * shown.
     */
    fun refresh() {
        status.value = FileManager.getBookStatus(data.bookId).code
        progress.value = 0.0
    }

    /**
     * Status is set to Paused and the partial zip is left in Temp, so the next download call sees
     * Paused and resumes from the file length.
     */
    fun pauseDownload() {
        status.value = BookStatus.Paused.code
        if (!disposable.isDisposed()) disposable.dispose()
        disposable = Disposables.disposed()
    }

    /**
     * Unlike pause, this deletes the partial zip, so a later download starts from byte zero.
     */
    fun cancelDownload() {
        if (!disposable.isDisposed()) disposable.dispose()
        disposable = Disposables.disposed()
        downloadSession++

        // The temp path Temp/<bookId>.zip must match the one built in download, deploy and
        // cleanupBookFiles.
        val dir = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Temp")!!
        val file = File(dir.path + "/" + data.bookId + ".zip")
        if (file.exists()) {
            file.delete()
        }

        status.value = BookStatus.InCloud.code
        progress.value = 0.0
    }

    /**
     * Completion is optional and receives false on every early exit and on transfer errors; on
     * success it is passed on from deploy.
     */
    fun download(completion: ((Boolean) -> Unit)?) {
        val bookId = data.bookId
        // A missing id is reported to Crashlytics and the book is put back to InCloud instead of
        // building a path like Temp/null.zip.
        if (bookId == null || bookId.isBlank()) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("error_type", "book_manager_download_null_book_id")
                setCustomKey("book_title", data.title ?: "unknown")
                setCustomKey("seq_no", data.seqNo)
                log("BookManager.download() called with null or blank bookId")
                recordException(IllegalArgumentException("Bookshelf data has null or blank bookId"))
            }
            android.util.Log.e("BookManager", "Cannot download book: bookId is null or blank (seqNo: ${data.seqNo}, title: ${data.title})")
            status.value = BookStatus.InCloud.code
            completion?.invoke(false)
            return
        }

        // Must be read before the next line overwrites status with Downloading, otherwise a paused
        // book would never resume.
        val resumeDownload = status.value == BookStatus.Paused.code
        status.value = BookStatus.Downloading.code

        // The profile supplies the download URL and the list of audio files; a null profile ends
        // the attempt as InCloud.
        TelsaRenRepository(data.bookId).getData { model ->
            if (model == null) {
                status.value = BookStatus.InCloud.code
                completion?.invoke(false)
                return@getData
            }

            val dir = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Temp")!!
            val file = File(dir.path + "/" + data.bookId + ".zip")
            // A fresh start removes any leftover zip, while a resume keeps it as the starting
            // offset; e.g. 3,000,000 bytes already on disk gives offset 3000000.
            if (!resumeDownload && file.exists()) {
                file.delete()
            }

            // No URL means nothing to fetch, so the book goes back to InCloud.
            val downloadUrl = model.downloadUrl
            if (downloadUrl == null) {
                status.value = BookStatus.InCloud.code
                completion?.invoke(false)
                return@getData
            }

            // This catch only covers exceptions thrown while the Rx chain is built and subscribed;
            // failures during the transfer arrive in the onError callback instead.
            try {
                // A paused download continues from the bytes already on disk
                val offset = if (resumeDownload && file.exists()) file.length() else 0L
                // Subscribe on IO thread, observe on main thread
                disposable = fileDownloader.download(downloadUrl, file, offset)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { p ->
                            // Progress updates (p is in percentage, 0-100)
                            if (p >= 0) {
                                // throttleFirst lets at most one value through per two seconds and
                                // LATEST keeps the newest when the main thread lags; p = 45 gives
                                // 0.45, and p = 100 gives min(0.99, 1.0) = 0.99, so 1.0 is never
                                // shown.
                                progress.value = min(0.99, p / 100.0)
                            }
                        },
                        { e ->
                            // onError (includes HTTP errors)
                            FirebaseCrashlytics.getInstance().apply {
                                // The same Crashlytics keys are used in the catch block below,
                                // with different error_type values to tell the paths apart.
                                setCustomKey("error_type", "book_download_rxjava_error")
                                setCustomKey("book_id", data.bookId)
                                setCustomKey("book_title", data.title)
                                log("BookManager.download() RxJava error: ${e.message}")
                                recordException(e)
                            }
                            // A Paused status means the partial zip is wanted for a later resume,
                            // so it is only deleted, and status reset, when not paused.
                            if (status.value != BookStatus.Paused.code) {
                                if (file.exists()) {
                                    file.delete()
                                }
                                status.value = BookStatus.InCloud.code
                            }
                            // Resetting to a disposed instance keeps later pause, cancel and
                            // remove calls from disposing a finished subscription.
                            disposable = Disposables.disposed()
                            completion?.invoke(false)
                        },
                        {
                            // onComplete
                            status.value = BookStatus.Processing.code
                            // Progress stays at 0.99 during the Processing stage; Downloaded is
                            // only posted after the key is stored.
                            progress.value = 0.99
                            disposable = Disposables.disposed()

                            // Audio downloads block on downloadSync, so this stage runs off the
                            // main thread and must use postValue for status.
                            GlobalScope.launch(Dispatchers.IO) {
                                async {
                                    // All audio files have to succeed before the main zip is
                                    // unpacked; a profile with no audios passes straight to
                                    // deploy.
                                    if (downloadAudio(model)) {
                                        deploy(file) { success ->
                                            completion?.invoke(success)
                                        }
                                    } else {
                                        // Removes both the Books/<bookId> directory, which may
                                        // hold audio unzipped so far, and the temp zip.
                                        cleanupBookFiles()
                                        status.postValue(BookStatus.InCloud.code)
                                        showBookKeyError(SecurityCustomerErrorMapper.bookDeployAudioFailed())
                                        completion?.invoke(false)
                                    }
                                }
                            }
                        }
                    )
            } catch (e: Exception) {
                // Builds the same error report as onError, with the download URL added.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("error_type", "book_download_exception")
                    setCustomKey("book_id", data.bookId)
                    setCustomKey("book_title", data.title)
                    setCustomKey("download_url", model.downloadUrl ?: "null")
                    log("BookManager.download() exception: ${e.message}")
                    recordException(e)
                }
                // The partial file is deleted here whatever the status, unlike onError, which
                // keeps it while paused.
                if (file.exists()) {
                    file.delete()
                }
                status.value = BookStatus.InCloud.code
                disposable = Disposables.disposed()
                completion?.invoke(false)
            }
        }
    }

    /**
     * Also deletes the deployed book directory, not just the temp zip, and resets status to
     * InCloud.
     */
    fun removeDownload() {
        downloadSession++
        if (!disposable.isDisposed()) {
            disposable.dispose()
            disposable = Disposables.disposed()
        }

        // Books/<bookId> is the directory that deploy unzips into and that downloadAudio fills
        // with the audio<code> subdirectories.
        val dir = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books")!!
        val file = File(dir.path + "/" + data.bookId)
        if (file.exists()) {
            file.deleteRecursively()
        }

        val dir1 = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Temp")!!
        val file1 = File(dir1.path + "/" + data.bookId + ".zip")
        if (file1.exists()) {
            file1.delete()
        }

        status.value = BookStatus.InCloud.code
        progress.value = 0.0
    }

    /**
     * The completion is always called through completeOpenBook, so the caller gets its result on
     * the main thread even from the IO coroutine.
     */
    fun openBook(completion: (Boolean) -> Unit) {
        val app = TaiwanCloudLibraryApplication.instance
        if (app == null) {
            completeOpenBook(false, completion)
            return
        }

        // Without an account id or a site binding there is nothing to report, so these checks fail
        // at once without queueing a retry.
        val accountId = app.accountState.userIdLive.value
        if (accountId.isNullOrBlank()) {
            completeOpenBook(false, completion)
            return
        }

        // The binding supplies the siteAccountId that the server request and every queued retry
        // need.
        val binding = app.chateauxDatabase.bindingDao().getBySite(accountId, data.siteId)
        if (binding == null) {
            completeOpenBook(false, completion)
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // &first check API key, network and last device ID
                val apiKey = APIKeyManager.getInstance().tryGetValidAPIKey(false)
                if (apiKey == null) {
                    OpenBookSyncManager.getInstance().enqueue(
                        accountId,
                        data.siteId,
                        binding.siteAccountId,
                        data.bookId,
                        "open-book API key unavailable",
                        TclStatusCode.ApiKeyUnavailable.code
                    )
                    completeOpenBook(false, completion)
                    return@launch
                }

                if (!Utility.isNetworkAvailable()) {
                    OpenBookSyncManager.getInstance().enqueue(
                        accountId,
                        data.siteId,
                        binding.siteAccountId,
                        data.bookId,
                        "open-book network unavailable",
                        TclStatusCode.NetworkUnavailable.code
                    )
                    completeOpenBook(false, completion)
                    return@launch
                }

                // The five values returned by Security.secret are passed to the openBook request
                // together with the site, account and book ids.
                val (timestamp, salt, model, account, device) = Security.secret(
                    "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + binding.siteAccountId + data.siteId + data.bookId
                )
                val response = TclProtocolApi.retrofitService.openBook(
                    salt,
                    data.siteId,
                    binding.siteAccountId,
                    data.bookId,
                    model,
                    account,
                    timestamp,
                    device
                )

                // A server success marks the book opened both in memory and in the database, and
                // clears any pending retry for it.
                if (response.success) {
                    markOpenedBook()
                    OpenBookSyncManager.getInstance().markSuccess(
                        accountId,
                        data.siteId,
                        data.bookId
                    )
                } else {
                    // A failure with no error status is treated as TclStatusCode.Unknown before
                    // the retry decision.
                    val status = response.error?.status ?: TclStatusCode.Unknown.code
                    if (OpenBookSyncManager.getInstance().shouldEnqueueForRetry(status)) {
                        OpenBookSyncManager.getInstance().enqueue(
                            accountId,
                            data.siteId,
                            binding.siteAccountId,
                            data.bookId,
                            "open-book status failure: $status",
                            status
                        )
                    } else {
                        // A non-retryable failure is recorded locally as opened so it is not
                        // retried, yet the completion still receives false from response.success.
                        markOpenedBook()
                        OpenBookSyncManager.getInstance().markSuccess(
                            accountId,
                            data.siteId,
                            data.bookId
                        )
                    }
                }

                // The caller only sees true when the server call itself succeeded.
                completeOpenBook(response.success, completion)
            } catch (e: Exception) {
                Log.d("EX", e.message.toString())
                // Exceptions are queued with their message and without a status code, unlike the
                // other enqueue calls.
                OpenBookSyncManager.getInstance().enqueue(
                    accountId,
                    data.siteId,
                    binding.siteAccountId,
                    data.bookId,
                    e.message
                )
                completeOpenBook(false, completion)
            }
        }
    }

    /**
     * If the application instance is null only the in-memory flag changes and the database row
     * stays as it was.
     */
    private fun markOpenedBook() {
        data.openedBook = true
        TaiwanCloudLibraryApplication.instance
            ?.mainDatabase
            ?.bookshelfDao()
            ?.updateOpenedBook(data.siteId, data.bookId, true)
    }

    /**
     * Posting to the main looper lets the completion touch UI state no matter which thread calls
     * this.
     */
    private fun completeOpenBook(success: Boolean, completion: (Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            completion(success)
        }
    }

    /**
     * Each audio zip is downloaded into Temp, then unzipped into Books/<bookId>/audio<code>; a
     * failure marks the result false but the loop still tries the rest.
     */
    private suspend fun downloadAudio(profile: TelsaRenModel): Boolean {
        val dir = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Temp")
        var succeeded = true
        // The loop variable data hides the class field, which is why the book id below is read
        // through this.data.
        for (data in profile.audios) {
            // The temp file name is the last path segment of the URL, e.g. a URL ending in
            // /audio/ch1.zip saves to Temp/ch1.zip.
            val filename = data.downloadUrl.split("/").last()
            val file = File(dir!!.path + "/" + filename)
            val dest = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books/" + this.data.bookId + "/audio" + data.code)

            try {
                val ok = fileDownloader.downloadSync(data.downloadUrl, file)
                if (ok) {
                    FileManager.unzip(file.path, dest!!.path)
                    // The temp audio zip is removed half a second later on the main looper rather
                    // than right after unzipping.
                    Handler(Looper.getMainLooper()).postDelayed(
                        { file.delete() },
                        500
                    )
                } else {
                    succeeded = false
                }
            } catch (e: Exception) {
                succeeded = false
            }
        }
        return succeeded
    }

    /**
     * Runs after all audio has been fetched; each failure path cleans up, posts InCloud and calls
     * completion with false, and success posts Downloaded and calls it with true.
     */
    private fun deploy(targetFile: File, completion: (Boolean) -> Unit) {
        // &third unzip file
        val session = downloadSession
        val destination: File
        try {
            // An unzip failure ends deploy before any key is requested, so no book key is fetched
            // for a book that failed to unpack.
            destination = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books/" + data.bookId)!!
            FileManager.unzip(targetFile.path, destination.path)
        } catch (e: Exception) {
            cleanupBookFiles()
            if (targetFile.exists()) {
                targetFile.delete()
            }
            status.postValue(BookStatus.InCloud.code)
            showBookKeyError(SecurityCustomerErrorMapper.bookDeployUnzipFailed())
            completion.invoke(false)
            return
        }

        // &fourth request book key then decrypt container.xml
        this.getKey { key ->
            if (session != downloadSession) {
                destination.deleteRecursively()
                completion.invoke(false)
                return@getKey
            }
            targetFile.delete()

            if (key != null) {
                // The server key is Base64 text, and flag 0 is Base64.DEFAULT; a decode failure
                // removes the book and shows the decode error.
                val bytes = try {
                    Base64.decode(key, 0)
                } catch (e: Exception) {
                    handleBookKeyFailure(SecurityCustomerErrorMapper.bookKeyDecodeFailed(), completion)
                    return@getKey
                }

                // Only container.xml is decrypted, and only when it exists; a book without it
                // skips straight to storing the key.
                val file = File(destination.path + "/META-INF" + "/container.xml")
                if (file.exists()) {
                    try {
                        // The decrypted key buffer is read as ASCII text and passed to decodeHex
                        // to get the key bytes for decryptFile; the result overwrites
                        // container.xml in place.
                        val buffer = Security.decryptBookKey(data.bookId, bytes)
                        val aesKey = decodeHex(buffer.toString(Charsets.US_ASCII))
                        val decryptedFile = Security.decryptFile(file, aesKey)
                        FileManager.saveFile(decryptedFile, file.path)
                    } catch (e: Exception) {
                        handleBookKeyFailure(SecurityCustomerErrorMapper.bookKeyDecryptFailed(), completion)
                        return@getKey
                    }
                }

                try {
                    // storeKey yields two values: newKey is written to the bookshelf row and
                    // fileKey is handed to FileManager.done.
                    val (fileKey, newKey) = Security.storeKey(data.bookId, key)

                    // &fifth store key
                    TaiwanCloudLibraryApplication.instance?.let { app ->
                        app.mainDatabase.bookshelfDao().updateKey(data.bookId, newKey)
                        FileManager.done(data.bookId, fileKey)

                        // postValue is used because getKey calls back from a coroutine, not the
                        // main thread.
                        status.postValue(BookStatus.Downloaded.code)
                        completion.invoke(true)
                    } ?: handleBookKeyFailure(SecurityCustomerErrorMapper.bookKeyStoreFailed(), completion)
                } catch (e: Exception) {
                    handleBookKeyFailure(SecurityCustomerErrorMapper.bookKeyStoreFailed(), completion)
                }
            } else {
                // A null key means getKey already showed its own toast where needed, so this path
                // only cleans up and resets the status.
                cleanupBookFiles()
                status.postValue(BookStatus.InCloud.code)
                completion.invoke(false)
            }
        }
    }

    /**
     * Each failure inside the coroutine shows a toast and then passes null; a missing application
     * instance or binding passes null at once with no toast.
     */
    private fun getKey(completion: (key: String?) -> Unit) {
        TaiwanCloudLibraryApplication.instance?.let { app ->
            val binding = app.accountState.userIdLive.value?.let { app.chateauxDatabase.bindingDao().getBySite(it, data.siteId) }
            if (binding == null) {
                completion.invoke(null)
                return
            }

            // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the completion
            // and everything deploy does afterwards run on a background thread.
            GlobalScope.launch {
                val (timestamp, salt, model, account, device) = Security.secret(
                    "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + binding.siteAccountId + data.siteId + data.bookId
                )
                try {
                    val apiKey = APIKeyManager.getInstance().tryGetValidAPIKey(false)
                    // A missing API key is shown to the user as an AppCheckTokenInvalid error.
                    if (apiKey == null) {
                        showBookKeyError(SecurityCustomerErrorMapper.bookKeyFromStatus(TclStatusCode.AppCheckTokenInvalid.code))
                        completion.invoke(null)
                        return@launch
                    }

                    // A missing network is shown with a null status, which leaves the choice of
                    // message to the mapper.
                    if (!Utility.isNetworkAvailable()) {
                        showBookKeyError(SecurityCustomerErrorMapper.bookKeyFromStatus(null))
                        completion.invoke(null)
                        return@launch
                    }

                    val response = TclProtocolApi.retrofitService.getBookKey(
                        salt,
                        data.siteId,
                        binding.siteAccountId,
                        data.bookId,
                        model,
                        account,
                        timestamp,
                        device
                    )
                    // A successful response whose payload or key is null still passes null, which
                    // deploy treats as a failure.
                    if (response.success) {
                        completion.invoke(response.payload?.key)
                    } else {
                        showBookKeyError(SecurityCustomerErrorMapper.bookKeyFromStatus(response.error?.status))
                        completion.invoke(null)
                    }
                } catch (e: Exception) {
                    // Network and parsing exceptions are shown through bookKeyFromThrowable
                    // instead of a status code.
                    showBookKeyError(SecurityCustomerErrorMapper.bookKeyFromThrowable(e))
                    completion.invoke(null)
                }
            }
        } ?: completion.invoke(null)
    }

    /**
     * Deletes the same paths as removeDownload but leaves the subscription and the LiveData fields
     * untouched, so callers set status themselves.
     */
    private fun cleanupBookFiles() {
        val context = TaiwanCloudLibraryApplication.applicationContext()

        val booksDir = context.getExternalFilesDir("Books")!!
        val bookFile = File(booksDir.path + "/" + data.bookId)
        if (bookFile.exists()) {
            bookFile.deleteRecursively()
        }

        val tempDir = context.getExternalFilesDir("Temp")!!
        val tempFile = File(tempDir.path + "/" + data.bookId + ".zip")
        if (tempFile.exists()) {
            tempFile.delete()
        }
    }

    /**
     * Files are removed and InCloud is posted before the completion runs, so the caller sees a
     * consistent state.
     */
    private fun handleBookKeyFailure(error: CustomerErrorPresentation, completion: (Boolean) -> Unit) {
        cleanupBookFiles()
        status.postValue(BookStatus.InCloud.code)
        showBookKeyError(error)
        completion.invoke(false)
    }

    /**
     * Posted to the main looper because the callers run on background coroutines, and a Toast
     * needs a thread with a Looper.
     */
    private fun showBookKeyError(error: CustomerErrorPresentation) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                TaiwanCloudLibraryApplication.applicationContext(),
                error.toDisplayMessage(),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
