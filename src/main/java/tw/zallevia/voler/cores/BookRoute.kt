/*
 * Serves the files of a downloaded book through a Spark HTTP route and decrypts each one on the
 * way out. The request gives seqNo, bookId and a resource path inside the book's folder under the
 * app's external Books directory. The resource must lie inside that folder. The book key is then
 * recovered from the bookshelf record and the book's done file. Decrypted bytes go out as text for
 * markup and styles, or as raw bytes for images. A missing file yields 404, and any other failure
 * yields 500 with its details recorded in Crashlytics.
 */
package tw.zallevia.voler.cores

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import kotlin.text.Charsets
import spark.Request
import spark.Response
import spark.Route
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class BookRoute() : Route {

    private val settings = Settings()

    override fun handle(request: Request, response: Response): Any {
        val seqNo = request.params("seqNo")!!.toLong()
        val bookId = request.params("bookId")
        val path = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books")
        val root = path.toString() + "/" + bookId + "/"

        // Stripping the route prefix leaves the path inside the book. For example, pathInfo
        // /book/5/abc/OEBPS/ch1.xhtml with seqNo 5 and bookId abc gives resource OEBPS/ch1.xhtml
        // and file <Books>/abc/OEBPS/ch1.xhtml.
        val resource = request.pathInfo().replace("/book/$seqNo/$bookId/", "")
        val bookPath = "$root$resource"
        val file = File(bookPath)
        
        try {
            val bookDir = File(root)
            // Both checks compare canonical paths. A resource with .. that resolves outside the
            // book folder, or a bookId that resolves outside Books, gets 404 before any
            // decryption.
            if (!isInside(File(path.toString()), bookDir) || !isInside(bookDir, file)) {
                response.status(404)
                return ""
            }
            if (TaiwanCloudLibraryApplication.instance != null) {
                val bookshelf = TaiwanCloudLibraryApplication.instance!!.mainDatabase.bookshelfDao().get(seqNo)
                // When there is no bookshelf row, or the row has no key, nothing is decrypted and
                // control falls through to return the current body.
                bookshelf?.apply {
                    if (key != null) {
                        // Key chain: the stored key and the done file content give the book key.
                        // That key is decrypted to ASCII hex text, which is then decoded into the
                        // raw file key.
                        val doneContent = FileManager.readDoneFile(bookId!!)
                        val keyStoreObject = Security.KeyStoreObject(doneContent, key!!)
                        val bookKey = Security.convertKey(bookId!!, keyStoreObject)
                        val decryptedKey = Security.decryptBookKey(bookId!!, bookKey)
                        val cleanKey = String(decryptedKey, Charsets.US_ASCII).decodeHex()
                        var decrypted = Security.decryptFile(file, cleanKey)
                        // The extension is the text after the last dot, lower-cased. A name with
                        // no dot gives an empty string and is served as text by the else branch.
                        val extension = resource.substringAfterLast('.', "").lowercase(Locale.ROOT)

                        when (extension) {
                            "xhtml" -> {
                                response.type("application/xhtml+xml")
                                // In XHTML, both ○ and ◯ are replaced by 〇 before sending.
                                response.body(String(decrypted).replace("○","〇").replace("◯","〇"))
                                return safety(response.body())
                            }
                            "css" -> {
                                response.type("text/css")
                                response.body(String(decrypted))
                                return safety(response.body())
                            }
                            "jpg", "jpeg", "png", "gif", "bmp" -> {
                                // images are written as binary below
                            }
                            else -> {
                                response.body(String(decrypted))
                                return safety(response.body())
                            }
                        }
                        val imageContentType = imageMimeType(extension)
                        // Only JPEG and PNG go through blending; GIF and BMP are sent exactly as
                        // decrypted. The variant, theme and tv query values and the native blend
                        // setting are passed to the blend step.
                        if (extension == "jpg" || extension == "jpeg" || extension == "png") {
                            decrypted = EpubImageBlendSupport.maybeBlend(
                                resourcePath = "$bookId/$resource",
                                bytes = decrypted,
                                mimeType = imageContentType,
                                variant = request.queryParams("variant"),
                                themeName = request.queryParams("theme"),
                                timestamp = request.queryParams("tv"),
                                nativeBlendEnabled = settings.enableNativeImageBlend
                            )
                        }
                        response.type(imageContentType)
                        // Images bypass response.body and are written straight to the raw output
                        // stream, which use closes afterwards.
                        response.raw().outputStream.use {
                            // for binary data, write directly
                            it.write(decrypted)
                            it.flush()
                        }
                        return response.raw()
                    }
                }
            }
            return safety(response.body())
        } catch (e: FileNotFoundException) {
            Log.d("BookRoute", "File not found in book content: $resource")
            response.status(404)
            return ""
        } catch (e: Exception) {
            Log.e("BookRoute", "Failed to decrypt/serve book content", e)
            
            // Record non-fatal exception to Firebase Crashlytics
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("BookRoute failed - SeqNo: $seqNo, BookId: $bookId, Path: $resource")
            crashlytics.setCustomKey("book_route_seq_no", seqNo)
            crashlytics.setCustomKey("book_route_book_id", bookId)
            crashlytics.setCustomKey("book_route_path", resource)
            crashlytics.setCustomKey("book_route_file_exists", file.exists())
            crashlytics.recordException(e)
            
            response.status(500)
            return "Error loading book content"
        }
    }

    /**
     * Appending the separator requires the target to be strictly below the base. For base
     * /x/Books, /x/Books/abc passes, while /x/BooksOld/abc and /x/Books itself fail.
     */
    private fun isInside(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Every extension that reaches the image path is mapped here. The octet-stream fallback
     * applies only to other input.
     */
    private fun imageMimeType(extension: String): String {
        return when (extension) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "bmp" -> "image/bmp"
            else -> "application/octet-stream"
        }
    }

}
