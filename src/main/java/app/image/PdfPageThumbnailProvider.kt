/*
 * Serves page thumbnails for one book. getThumbnail first tries the encrypted cache through
 * loadPage. On a miss it renders the page through PageThumbnailFetcher under
 * ThumbnailMutexRunner's limit on concurrent renders. The book key is obtained once by loadBookKey
 * and shared by both paths, and logError records failures to Logcat and Crashlytics.
 */
package app.image

import android.graphics.Bitmap
import android.util.Log
import app.sync.AppPaths
import app.sync.KeyStoreEntry
import app.sync.RequestSigner
import app.cache.MasterKey
import app.core2.TaskRunner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class PdfPageThumbnailProvider(val bookId: String) {

    companion object {
        /**
         * Matches page file names with exactly four digits, such as P0001.jpg, so a file named
         * P12345.jpg is not counted.
         */
        private val BOOK_KEY_PATTERN = Regex("^P\\d{4}\\.jpg$")
    }

    /**
     * This field is read without the lock, so bookKeyLoaded is set only after it is written. A
     * reader that sees the flag as true therefore also sees the key.
     */
    @Volatile
    private var cachedBookKey: ByteArray? = null

    @Volatile
    private var bookKeyLoaded = false
    private val keyLock = Any()
    val thumbnailWidth = 300
    val ioDispatcher = Dispatchers.IO
    val cacheStore = MasterKey(bookId)
    private val lazyValue by lazy(TaskRunner(this, 7))

    suspend fun getThumbnail(pageNumber: Int): Bitmap? {

        return loadPage(pageNumber)
            ?: run {
                currentCoroutineContext().ensureActive()
                return ThumbnailMutexRunner.runLocked(PageThumbnailFetcher(this, pageNumber))
            }
    }

    suspend fun loadPage(pageNumber: Int): Bitmap? {

        return withContext(ioDispatcher) {
            DecryptCachedPage(this@PdfPageThumbnailProvider, pageNumber).run()
        }
    }

    /** Number of page files (P0001.jpg…) in the book's folder; 0 when it has none. */
    fun countPages(): Int {
        val bookDir = AppPaths.booksDir?.let { File(it, bookId) } ?: return 0
        return bookDir.list()?.count { BOOK_KEY_PATTERN.matches(it) } ?: 0
    }

    fun logError(stage: String, pageNumber: Int, error: Throwable?) {

        Log.w("PdfPageThumbnail", "縮圖生成失敗 stage=$stage bookId=$bookId page=$pageNumber", error)
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Custom keys are set on the shared Crashlytics instance, so each call overwrites the
        // values left by the previous one.
        crashlytics.setCustomKey("error_type", "thumbnail_$stage")
        crashlytics.setCustomKey("book_id", bookId)
        crashlytics.setCustomKey("page_number", pageNumber)
        crashlytics.log("PdfPageThumbnailProvider 失敗於 $stage：bookId=$bookId, page=$pageNumber")
        if (error != null) {
            crashlytics.recordException(error)
        }
    }

    fun loadBookKey(): ByteArray? {
        // Double-checked locking: the first check skips the lock once the key is loaded, and the
        // second stops a thread that waited on the lock from decrypting again.
        if (bookKeyLoaded) return cachedBookKey
        synchronized(keyLock) {
            if (bookKeyLoaded) return cachedBookKey
            cachedBookKey = try {
                val app = TaiwanCloudLibraryApplication.instance
                val currentUserId = app?.accountState?.userIdLive?.value
                val encryptedToken = app?.mainDatabase?.bookshelfDao()?.getByBookId(bookId)?.key

                if (app == null || currentUserId.isNullOrEmpty() || encryptedToken.isNullOrEmpty()) {
                    logError("book_key_missing", -1, null)
                    null
                } else {
                    val appContext = AppPaths.appContext
                    val deviceId = RequestSigner.readKey(bookId)
                    val deviceKeyBytes = RequestSigner.wrap(bookId, KeyStoreEntry(deviceId, encryptedToken))
                    val decryptedToken = String(RequestSigner.unwrap(bookId, deviceKeyBytes), Charsets.UTF_8)
                    RequestSigner.decode(decryptedToken)
                }
            } catch (exception: Exception) {
                logError("book_key_decrypt", -1, exception)
                null
            }
            // The flag is set even when the key is null, so a missing or undecryptable key is
            // never retried for the life of this provider.
            bookKeyLoaded = true
            return cachedBookKey
        }
    }
}
