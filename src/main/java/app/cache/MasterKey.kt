/*
 * Gives one class several unrelated roles chosen by kind: it resolves a per-book thumbnail file
 * under the app's external "Books" directory, reports thumbnail-cache failures to the log and the
 * crash reporter, and looks up a secret key in the Android key store under the alias held in
 * bookId. Only toString switches on kind. The other methods never check it, so the constructor
 * used decides only what toString prints.
 */
package app.cache

import android.security.keystore.KeyGenParameterSpec
import android.util.Log
import app.apikey.FoundState
import app.apikey.KeyMissing
import app.apikey.KeyResult
import app.apikey.UnavailableState
import app.sync.AppPaths
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey

/**
 * One class for several roles, chosen by [kind]: thumbnail files of a book,
 * a key-store alias and a "<value>" tag. (The emoji2 exclusion-matcher branch, a library's, is
 * not kept.)
 */
class MasterKey(val bookId: String, val kind: Int) {

    /**
     * Kind 1 matches no toString branch, so this form prints the default object text.
     */
    constructor(bookId: String) : this(bookId, 1)

    /**
     * Uses a fixed alias with kind 2, which loadSecretKey then looks up in the key store.
     */
    constructor() : this("tcl_binding_credential_v1", 2)

    constructor(bookId: String, spec: Any?) : this(bookId, 4) {
        // This is only a cast. A null spec passes, and any other non-KeyGenParameterSpec value
        // throws ClassCastException.
        spec as KeyGenParameterSpec?
    }

    fun thumbnailFile(width: Int, height: Int): File? {
        val booksDir = AppPaths.appContext.getExternalFilesDir("Books")
        val thumbsDir = if (booksDir == null) null else File(booksDir, "$bookId/.thumbs")
        if (thumbsDir == null) {
            return null
        }
        return File(thumbsDir, "$width@$height.thumb")
    }

    fun reportFailure(stage: String, page: Int, error: Throwable?, plainBytes: Int?) {
        Log.w(
            "ThumbnailCache",
            "縮圖快取失敗 stage=$stage bookId=$bookId page=$page plainBytes=$plainBytes",
            error
        )
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("error_type", "thumbnail_cache_$stage")
        crashlytics.setCustomKey("book_id", bookId)
        crashlytics.setCustomKey("page_number", page)
        // A null plainBytes is sent as -1. The exception is recorded only when error is non-null;
        // otherwise only the keys and the breadcrumb log are set.
        crashlytics.setCustomKey("thumbnail_plain_bytes", plainBytes ?: -1)
        crashlytics.log("ThumbnailCache 失敗於 $stage：bookId=$bookId, page=$page")
        if (error != null) {
            crashlytics.recordException(error)
        }
    }

    fun loadSecretKey(): KeyResult {
        val alias = bookId
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The AndroidKeyStore must be loaded before any query. An entry that is not a
            // SecretKey, such as a key pair, gives UnavailableState, and any exception gives
            // UnavailableState carrying the exception's simple class name.
            keyStore.load(null)
            if (!keyStore.containsAlias(alias)) {
                return KeyMissing
            }
            val key = keyStore.getKey(alias, null) as? SecretKey
            if (key != null) {
                return FoundState(key)
            }
            return UnavailableState("entry is not a secret key")
        } catch (e: Exception) {
            return UnavailableState(e.javaClass.simpleName)
        }
    }

    override fun toString(): String = when (kind) {
        3 -> "<$bookId>"
        4 -> {
            val alias = bookId
            var isKeyStoreBacked = false
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                // Key-store failures leave isKeyStoreBacked false, so this branch prints a status
                // instead of throwing.
                isKeyStoreBacked = keyStore.containsAlias(alias)
            } catch (e: KeyStoreException) {
            } catch (e: CertificateException) {
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: IOException) {
            }
            "MasterKey{keyAlias=$alias, isKeyStoreBacked=$isKeyStoreBacked}"
        }
        else -> super.toString()
    }
}
