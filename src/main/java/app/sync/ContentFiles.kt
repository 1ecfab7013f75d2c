package app.sync

import app.epub.web.BoundFunctionAdapter
import java.io.File
import java.io.FileInputStream
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/** ContentResponse is the origin's HttpBody. */
typealias ContentResponse = HttpBody

/**
 * The EPUB content origin at http://127.0.0.1:6203/, served inside the reader's WebView by
 * EpubWebViewClient mode 1. Viewer files and bundled fonts are the ones the Application copies
 * from assets/epubWebViewer into the external files folder.
 */
object ContentFiles {
    /** viewer file to its type */
    val viewerAssets: Map<String, String> = mapOf(
        "index.html" to "text/html; charset=utf-8",
        "app.js" to "text/javascript; charset=utf-8",
        "epub.js" to "text/javascript; charset=utf-8",
        "styles.css" to "text/css; charset=utf-8",
    )

    val viewerFonts: Set<String> = setOf(
        "SourceHanSerifTC-Medium.otf", "NotoSansTC-Regular.ttf", "NotoSerifTC-Medium.ttf", "NotoSerifTC-Bold.ttf",
    )

    val mimeTypes: Map<String, String> = mapOf(
        "xhtml" to "application/xhtml+xml; charset=utf-8", "html" to "text/html; charset=utf-8",
        "htm" to "text/html; charset=utf-8", "css" to "text/css; charset=utf-8",
        "xml" to "application/xml; charset=utf-8", "opf" to "application/oebps-package+xml; charset=utf-8",
        "ncx" to "application/x-dtbncx+xml; charset=utf-8", "js" to "text/javascript; charset=utf-8",
        "svg" to "image/svg+xml", "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg",
        "gif" to "image/gif", "bmp" to "image/bmp", "webp" to "image/webp",
        "ttf" to "font/ttf", "otf" to "font/otf", "woff" to "font/woff", "woff2" to "font/woff2",
        "mp3" to "audio/mpeg", "mp4" to "video/mp4",
    )

    /** The images the blend step may recolour. */
    val imageExtensions: Set<String> = setOf("jpg", "jpeg", "png")

    val binaryExtensions: Set<String> = setOf("gif", "bmp", "webp", "ttf", "otf", "woff", "woff2", "mp3", "mp4")

    val settings: Lazy<SyncPrefs> = lazy { SyncPrefs }

    private val router = BoundFunctionAdapter(
        2, this, ContentFiles::class.java, "provide",
        "provide(Ljava/lang/String;Lkotlin/jvm/functions/Function1;)Lapp/sync/HttpBody;", 0, 1,
    )

    fun provide(path: String, queryParam: (String) -> String?): HttpBody = router.invoke(path, queryParam) as HttpBody

    /** A viewer file or bundled font from the external files folder; 404 when it is not there. */
    fun assetResponse(name: String, mime: String): HttpBody {
        val file = File(TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir(null), name)
        if (!file.isFile) return errorResponse(404, "Error : 404 not found")
        return HttpBody(200, mime, FileInputStream(file), file.length())
    }

    fun errorResponse(code: Int, text: String): HttpBody = textResponse(code, text)

    fun textResponse(code: Int, text: String): HttpBody =
        HttpBody(code, "text/plain; charset=utf-8", text.toByteArray(Charsets.UTF_8))
}

fun SyncPrefs.preferences() = getPreferences()
