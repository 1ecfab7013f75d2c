/*
 * Reads a page thumbnail back from the encrypted disk cache. It loads the book key, finds the
 * cache file for the page at the provider's thumbnail width, decrypts it with AES-CBC and decodes
 * the bytes into a bitmap. A missing key, a missing file or any failure gives null, so the caller
 * can fall back to rendering the page.
 */
package app.image

import android.graphics.Bitmap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class DecryptCachedPage(
    private val provider: PdfPageThumbnailProvider,
    private val pageNumber: Int,
) {

    suspend fun run(): Bitmap? {
        val bookKey = provider.loadBookKey() ?: return null
        val store = provider.cacheStore
        val cacheFile = store.thumbnailFile(pageNumber, provider.thumbnailWidth)
        if (cacheFile == null || !cacheFile.exists()) {
            return null
        }

        val encryptedData = try {
            cacheFile.readBytes()
        } catch (exception: Exception) {
            store.reportFailure("read_file", pageNumber, exception, null)
            return null
        }

        val decryptedData = try {
            val iv = ByteArray(16)
            val secretKey = SecretKeySpec(bookKey, 0, bookKey.size, "AES")
            val spec = IvParameterSpec(iv, 0, 16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            cipher.doFinal(encryptedData)
        } catch (exception: Exception) {
            store.reportFailure("decrypt", pageNumber, exception, null)
            // A file that fails to decrypt is deleted, so the next request renders and rewrites it
            // instead of failing again.
            cacheFile.delete()
            return null
        }

        return BitmapDownsampler.decodeSampled(decryptedData, null, null, ThumbnailErrorHandler(store, pageNumber, 1), 14)
    }
}
