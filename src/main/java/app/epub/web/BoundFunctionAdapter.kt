/*
 * Serves requests for the reader's web content: for kind 1, invoke turns a request path into a
 * ContentRoute and then turns that route into a ContentResponse. Viewer assets and fonts come from
 * ContentFiles, custom fonts come from the app's external fonts folder, and book entries come from
 * the external Books folder, decrypted with the book's key from the bookshelf database. A book
 * entry is served only if it matches the ticket held in ContentRoute.readingSession and that
 * ticket has passed the rental check. The second argument is a parameter lookup, used only to pass
 * variant, theme and tv to image blending.
 */
package app.epub.web

import android.util.Log
import app.session.SessionTicket
import app.sync.BookRef
import app.sync.ContentFiles
import app.sync.ContentResponse
import app.sync.ContentRoute
import app.sync.FallbackRoute
import app.sync.FontCatalog
import app.sync.FontFile
import app.sync.ImageBlender
import app.sync.KeyParams
import app.sync.ViewerAsset
import app.sync.ViewerFont
import app.sync.preferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.isRentalExpired
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.Locale
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound callable reference; [kind] selects which target is invoked.
class BoundFunctionAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    /**
     * kind 1 maps a content path to a response (ContentFiles::provide). The arguments are cast to the
     * types that kind expects, so a mismatch throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only kind 1 is implemented; any other kind throws IllegalArgumentException.
        return when (kind) {
            1 -> {
                val path = p1 as String
                @Suppress("UNCHECKED_CAST")
                val params = p2 as (String) -> String?
                val relative = path.removePrefix("/")
                val route: ContentRoute = if (ContentFiles.viewerAssets.containsKey(relative)) {
                    ViewerAsset(relative)
                } else if (ContentFiles.viewerFonts.contains(relative)) {
                    ViewerFont(relative)
                } else {
                    val segments = relative.split('/')
                    // Only exactly two segments count as a font file: "fonts/a.ttf" does, while
                    // "fonts/x/a.ttf" falls through to FallbackRoute.unknown.
                    if (segments.size == 2 && segments[0] == "fonts") {
                        FontFile(segments[1])
                    } else if (segments.size >= 4 && segments[0] == "book") {
                        // book/<seqNo>/<bookId>/<entry path>; ids and segments that could leave the book folder are rejected.
                        val seqNo = segments[1].toLongOrNull()
                        // This stays invalidBook when the sequence number isn't a Long or a check
                        // fails. For example, "book/12/abc/OEBPS/ch1.xhtml" gives seqNo 12, bookId
                        // "abc" and entry "OEBPS/ch1.xhtml". "book/x/abc/a" and "book/12/abc/../a"
                        // stay invalidBook, while "book/12/abc" has only three segments and is
                        // unknown.
                        var bookRoute: ContentRoute = FallbackRoute.invalidBook
                        if (seqNo != null) {
                            val bookId = segments[2]
                            val entrySegments = segments.drop(3)
                            if (bookId.length > 0 && bookId != "." && bookId != ".." && !bookId.contains('\\') &&
                                entrySegments.none { it == ".." || it.contains('\\') }
                            ) {
                                bookRoute = BookRef(seqNo, bookId, entrySegments.joinToString("/"))
                            }
                        }
                        bookRoute
                    } else {
                        FallbackRoute.unknown
                    }
                }
                // The route type picks the response; the two FallbackRoute values are matched by
                // equality after the type checks.
                when (route) {
                    is ViewerAsset -> {
                        val name = route.fileName
                        // getValue can't miss here, since a ViewerAsset is only built when
                        // viewerAssets contains the name; the stored value is passed as the
                        // content type.
                        ContentFiles.assetResponse(name, ContentFiles.viewerAssets.getValue(name))
                    }
                    is ViewerFont -> {
                        val name = route.fileName
                        ContentFiles.assetResponse(
                            name,
                            if (name.endsWith(".otf")) "font/otf"
                            else if (name.endsWith(".ttf")) "font/ttf" else "application/octet-stream",
                        )
                    }
                    is FontFile -> {
                        val fileName = route.name
                        // A font is served only if its name is listed in CUSTOM_FACE_ASSETS and
                        // has no path separator; anything else gets a 404.
                        if (FontCatalog.CUSTOM_FACE_ASSETS.contains(fileName) && !fileName.contains('/') && !fileName.contains('\\')) {
                            val fontDir = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("fonts")
                            val file = File(fontDir, fileName)
                            // A listed font that isn't installed is logged locally and to
                            // Crashlytics, and the request is answered with a 404.
                            if (!file.isFile) {
                                Log.w("EpubContent", "custom font missing: " + file.absolutePath)
                                FirebaseCrashlytics.getInstance().log("Custom font not installed: " + fileName)
                                ContentFiles.errorResponse(404, "Error : 404 not found")
                            } else {
                                val mimeType = if (fileName.endsWith(".otf")) "font/otf"
                                else if (fileName.endsWith(".ttf")) "font/ttf" else "application/octet-stream"
                                // The file is streamed rather than read into memory, with its
                                // length passed alongside.
                                val stream = FileInputStream(file)
                                val length = file.length()
                                ContentResponse(200, mimeType, stream, length)
                            }
                        } else {
                            ContentFiles.errorResponse(404, "Error : 404 not found")
                        }
                    }
                    is BookRef -> {
                        val seqNo = route.seqNo
                        val bookId = route.bookId
                        val entryPath = route.path
                        val application: TaiwanCloudLibraryApplication? = TaiwanCloudLibraryApplication.instance
                        val sessionSlot = ContentRoute.readingSession
                        // Only the book of the current reading session is served, and only while its rental is valid.
                        var sessionValid = false
                        // Locking the slot makes reading the ticket and marking it verified a
                        // single step, so concurrent requests see a consistent ticket.
                        synchronized(sessionSlot) {
                            val session = sessionSlot.value as SessionTicket?
                            if (session != null && session.seqNo == seqNo && session.bookId == bookId) {
                                // A verified ticket skips the database. Otherwise the bookshelf
                                // row is checked and, if the rental is still valid, the ticket is
                                // marked verified for later requests.
                                if (session.verified) {
                                    sessionValid = true
                                } else {
                                    val bookshelf = application?.mainDatabase?.bookshelfDao()?.get(seqNo)
                                    // No application, no database or no bookshelf row counts as
                                    // expired, so the request is refused.
                                    val rentalExpired = if (bookshelf != null) bookshelf.isRentalExpired() else true
                                    if (!rentalExpired) {
                                        session.verified = true
                                        sessionValid = true
                                    }
                                }
                            }
                        }
                        if (sessionValid) {
                            val bookDir = File(TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books"), bookId)
                            val entryFile = File(bookDir, entryPath)
                            try {
                                // An empty entry path, as in "book/12/abc/", resolves to the book
                                // folder itself and fails the prefix check below, because that
                                // check requires a trailing separator.
                                val canonicalPath = entryFile.canonicalPath
                                // Reject entries that resolve outside the book's folder.
                                if (!canonicalPath.startsWith(bookDir.canonicalPath + File.separator)) {
                                    return ContentFiles.errorResponse(404, "Error : 404 not found")
                                }
                                // A missing key reaches the throw below and is reported as a 500
                                // by the generic catch.
                                val key = application?.mainDatabase?.bookshelfDao()?.get(seqNo)?.key
                                if (key != null) {
                                    val keyId = ContentRoute.keyId(bookId)
                                    // The key chain runs in order: keyId is derived from bookId,
                                    // then resolveKey runs with the stored key, then decryptKey,
                                    // and finally the UTF-8 text of the result is parsed into the
                                    // key that decrypts the entry file.
                                    val keyBytes = ContentRoute.decryptKey(bookId, ContentRoute.resolveKey(bookId, KeyParams(keyId, key)))
                                    val content = ContentRoute.decryptFile(entryFile, ContentRoute.parseKey(String(keyBytes, Charsets.UTF_8)))
                                    // This is the lowercased text after the last dot, or empty if
                                    // there is no dot: "img/Cover.JPG" gives "jpg" and "README"
                                    // gives "".
                                    val extension = entryPath.substringAfterLast('.', "").lowercase(Locale.ROOT)
                                    val mimeType = ContentFiles.mimeTypes[extension]
                                    if (ContentFiles.imageExtensions.contains(extension)) {
                                        val contentType = mimeType ?: "application/octet-stream"
                                        val assetKey = bookId + "/" + entryPath
                                        // Only images read request parameters. Blending also
                                        // depends on the enable_native_image_blend preference,
                                        // which defaults to false.
                                        val variant = params("variant")
                                        val theme = params("theme")
                                        val tv = params("tv")
                                        val blended = ImageBlender.applyBlend(
                                            assetKey, content, contentType, variant, theme, tv,
                                            ContentFiles.settings.value.preferences()
                                                .getBoolean("enable_native_image_blend", false),
                                        )
                                        return ContentResponse(200, contentType, blended)
                                    }
                                    if (ContentFiles.binaryExtensions.contains(extension)) {
                                        val contentType = mimeType ?: "application/octet-stream"
                                        return ContentResponse(200, contentType, content)
                                    }
                                    // Anything that is neither an image nor binary is decoded as
                                    // UTF-8 markup and passed through processMarkup; without a
                                    // known MIME type it is sent as UTF-8 HTML.
                                    val text = String(content, Charsets.UTF_8)
                                    val markup = if (extension == "xhtml") {
                                        // In xhtml, U+25CB and U+25EF circles are replaced with
                                        // U+3007 ideographic zero before processing.
                                        text.replace("\u25cb", "\u3007", false).replace("\u25ef", "\u3007", false)
                                    } else {
                                        text
                                    }
                                    val contentType = mimeType ?: "text/html; charset=utf-8"
                                    val bytes = ContentRoute.processMarkup(markup).toByteArray(Charsets.UTF_8)
                                    return ContentResponse(200, contentType, bytes)
                                }
                                throw IllegalStateException("book key unavailable")
                            } catch (e: FileNotFoundException) {
                                Log.d("EpubContent", "File not found in book content: " + entryPath)
                                return ContentFiles.errorResponse(404, "")
                            } catch (e: Exception) {
                                Log.e("EpubContent", "Failed to decrypt/serve book content", e)
                                val crashlytics = FirebaseCrashlytics.getInstance()
                                crashlytics.log("Book content failed - SeqNo: " + seqNo + ", BookId: " + bookId + ", Path: " + entryPath)
                                crashlytics.setCustomKey("book_route_seq_no", seqNo)
                                crashlytics.setCustomKey("book_route_book_id", bookId)
                                crashlytics.setCustomKey("book_route_path", entryPath)
                                // Recording whether the file exists lets a report separate a
                                // missing entry from a decrypt failure.
                                crashlytics.setCustomKey("book_route_file_exists", entryFile.exists())
                                crashlytics.recordException(e)
                                return ContentFiles.errorResponse(500, "Error loading book content")
                            }
                        }
                        // Reached when there is no ticket, the ticket names another book, or the
                        // rental check failed.
                        Log.w("EpubContent", "rejected: no active reading session for requested book")
                        ContentFiles.errorResponse(403, "Error : 403 forbidden")
                    }
                    FallbackRoute.invalidBook -> ContentFiles.errorResponse(404, "Error : 404 not found")
                    FallbackRoute.unknown -> {
                        Log.d("EpubContent", "unknown path: " + path)
                        // Unknown paths get an empty 200 HTML page rather than an error.
                        ContentResponse(200, "text/html; charset=utf-8", ByteArray(0))
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
