/*
 * Builds a page thumbnail from the book's own page image when there is no cached copy. render
 * loads the book key and finds the page file. It turns the file into image bytes through
 * RequestSigner.encryptPage and downsamples them to the provider's thumbnail width. It then hands
 * the bitmap to cacheBitmap, which stores it PNG-compressed and AES-encrypted where
 * DecryptCachedPage later reads it.
 */
package app.image

import android.graphics.Bitmap
import android.util.Log
import app.sync.RequestSigner
import java.io.ByteArrayOutputStream
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import app.cache.MasterKey
import app.sync.AppPaths
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class PageThumbnailRenderer(
    private val provider: PdfPageThumbnailProvider,
    private val pageNumber: Int,
) {

    suspend fun render(): Bitmap? {
        val bookKey = provider.loadBookKey() ?: return null
        val bookId = provider.bookId
        // Page numbers start at 1, and for 0 or below no file is looked up. Page 7 maps to
        // P0007.jpg, while page 12345 stays P12345.jpg because padStart never truncates.
        val pageImageFile =
            if (pageNumber < 1) {
                null
            } else {
                val booksRoot = AppPaths.appContext.getExternalFilesDir("Books")
                val bookDir = if (booksRoot == null) null else File(booksRoot, bookId)
                bookDir?.let { File(it, "P${pageNumber.toString().padStart(4, '0')}.jpg") }
            }

        if (pageImageFile == null || !pageImageFile.exists()) {
            Log.w("PdfPageThumbnail", "頁面檔不存在 bookId=$bookId page=$pageNumber")
            return null
        }

        val decryptedData = try {
            RequestSigner.encryptPage(pageImageFile, bookKey)
        } catch (exception: Exception) {
            provider.logError("decrypt_page", pageNumber, exception)
            return null
        }
        // Stops here if the request was cancelled during decryption, before the costlier decode
        // and cache write.
        currentCoroutineContext().ensureActive()

        val pageBitmap =
            BitmapDownsampler.decodeSampled(
                decryptedData,
                provider.thumbnailWidth,
                null,
                ThumbnailErrorHandler(provider, pageNumber, 0),
                12,
            ) ?: return null

        val cacheStore = provider.cacheStore
        val thumbnailFile = cacheStore.thumbnailFile(pageNumber, provider.thumbnailWidth)
        // Caching is best-effort: a missing cache location or any failure inside cacheBitmap is
        // only reported, and the rendered bitmap is still returned.
        if (thumbnailFile == null) {
            cacheStore.reportFailure("no_external_dir", pageNumber, null, null)
        } else {
            cacheBitmap(pageBitmap, thumbnailFile, bookKey, cacheStore)
        }

        return pageBitmap
    }

    private fun cacheBitmap(bitmap: Bitmap, targetFile: File, bookKey: ByteArray, cacheStore: MasterKey) {
        val pngBytes = ByteArrayOutputStream().use { outputStream ->
            val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            if (!compressed) {
                cacheStore.reportFailure("compress", pageNumber, null, null)
                // This returns from cacheBitmap itself, not just from the use block, after the
                // stream has been closed.
                return
            }
            outputStream.toByteArray()
        }

        val encryptedData = try {
            val iv = ByteArray(16)
            val secretKey = SecretKeySpec(bookKey, 0, bookKey.size, "AES")
            val spec = IvParameterSpec(iv, 0, 16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // This uses the same key, IV and transformation as the decryption in
            // DecryptCachedPage, which is what lets that class read this file back.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec)
            cipher.doFinal(pngBytes)
        } catch (exception: Exception) {
            cacheStore.reportFailure("encrypt", pageNumber, exception, pngBytes.size)
            return
        }

        try {
            // Creates the book's cache folder on the first write. If that fails, opening the
            // stream throws and the error is reported as write_file.
            targetFile.parentFile?.mkdirs()
            targetFile.outputStream().use { outputStream ->
                outputStream.write(encryptedData)
            }
        } catch (exception: Exception) {
            cacheStore.reportFailure("write_file", pageNumber, exception, pngBytes.size)
        }
    }
}
