/*
 * Bridges a WebView-hosted EPUB reader and the app. The page calls the @JavascriptInterface
 * methods with JSON strings, and the class answers by posting scripts to the WebView. Reader
 * settings (font, theme, text size, line space and image blending) are read from SyncPrefs at
 * construction, clamped, and written back when they change. They reach the page through
 * applyTypography or a relayout callback. On open, readyToUse arms a restore to the saved
 * footprint; loadingStateChanged, initialRestoreFinished and checkRestoreComplete then gate
 * locationChanged, so footprints are saved only once loading has ended and the restore target is
 * reached. State is shared through mutable fields and MutableLiveData, and bridge calls arrive off
 * the main thread, so most updates use postValue.
 */
package app.sync

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.Log
import android.util.Xml
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.EpubDirection
import tw.zallevia.voler.enums.EpubLayout
import tw.zallevia.voler.enums.Theme
import tw.zallevia.voler.models.ContentSearchResultItemModel
import tw.zallevia.voler.models.FontModel
import tw.zallevia.voler.models.ReaderFontFace
import tw.zallevia.voler.models.TocItemModel
import java.util.concurrent.atomic.AtomicInteger

/**
 * JavaScript bridge of the EPUB viewer [WebView]: receives reader events from the page and pushes
 * theme, typography and restore state back into it.
 */
class EpubWebViewerHook(
    val bookDbId: Long,
    val bookId: String,
    val webView: WebView
) {
    companion object {
        private const val TAG = "EpubWebViewerHook"

        /**
         * Number of 0.2 steps between the 1.0 and 2.4 text size bounds; rounding absorbs
         * floating-point error in (2.4 − 1.0) / 0.2 so the result is 7.
         */
        @JvmField
        val TEXT_SIZE_STEPS = Math.round((2.4 - 1.0) / 0.2).toInt()

        /**
         * Line heights as multiples of the text size; setLineSpaceLevel picks one by index 0–4,
         * and getTypography multiplies it by the text size.
         */
        @JvmField
        val lineSpaceLevels = doubleArrayOf(1.5, 1.7, 2.0, 2.3, 2.5)

        /**
         * Turns a string into a double-quoted, escaped JSON string literal, which is also a valid
         * JavaScript string literal, so values can be spliced into scripts without breaking them.
         */
        @JvmStatic
        fun String.jsQuote(): String = JSONObject.quote(this)
    }

    // region internal state
    lateinit var bookTitle: String
    /**
     * Set by bookReady; code that may run earlier checks isInitialized first, and only reflowable
     * books take the pending-restore and relayout paths.
     */
    lateinit var epubLayout: EpubLayout
    /**
     * Bounds of the visible page as last reported to locationChanged; cfiEnd is null when the
     * report had no usable end.
     */
    var cfiStart: String? = null
    var cfiEnd: String? = null

    @Volatile
    var bookmarkCfi: String? = null
    /**
     * The CFI chosen for persistence by the last locationChanged, after anchor and handoff
     * precedence.
     */
    var currentCfi: String? = null

    /** Footprint CFI the viewer restores to on open; cleared once [locationChanged] reaches it. */
    var pendingRestoreCfi: String? = null

    /** Set while a right-to-left restore still has to land on [pendingRestoreCfi]. */
    var awaitingRestore: Boolean = false

    /** When set, [locationChanged] persists this instead of the reported CFI. */
    var anchorCfi: String? = null

    /**
     * One-shot: gotBookmarkSnippets clears it before invoking it, so each request must set it
     * again.
     */
    var bookmarkCallback: ((Map<String, String>) -> Unit)? = null
    var tocReadyCallback: (() -> Unit)? = null
    var bookReadyCallback: (() -> Unit)? = null
    /**
     * Receives the full object passed to locationChanged, and only after the restore gate passes.
     */
    var locationCallback: ((JSONObject) -> Unit)? = null
    var pageContentCallback: ((String) -> Unit)? = null

    /** Invoked instead of [applyTypography] when a reflowable book needs a relayout. */
    var relayoutCallback: (() -> Unit)? = null

    /**
     * Mirrors _loading for synchronous checks; while it is true, locationChanged skips saving the
     * footprint.
     */
    var loading: Boolean = false

    /** Set in [readyToUse] when the open restores a saved position; cleared by [initialRestoreFinished]. */
    var initialRestorePending: Boolean = false

    /**
     * Path of the last tapped image: first the cleaned page reference, then replaced by the
     * on-disk path when clickImage finds the image in the package manifest.
     */
    var resolvedImagePath: String? = null
    // endregion

    var direction: EpubDirection = EpubDirection.LeftToRight

    /**
     * Incremented on each updateBookmarkState call to number its request; the id goes to
     * ParsedResultHandler with the result.
     */
    val gotSearchCount = AtomicInteger(0)
    /**
     * Reason passed to the page on the next readyToUse, which then resets it to "open"; only
     * "open" arms initialRestorePending.
     */
    var restoreReason = "open"
    var tocItems = ArrayList<TocItemModel>()
    var searchResults: List<ContentSearchResultItemModel> = emptyList()
    var pendingQuery = ""
    /**
     * Maps each bookmark key to its excerpt, accumulated across gotBookmarkSnippets calls; entries
     * are overwritten by key and never removed here.
     */
    val bookmarkSnippets = mutableMapOf<String, String>()

    /**
     * Text size in rem, kept within 1.0–2.4 by init and setTextSize.
     */
    var _textSize = 1.2
    /**
     * Line height multiplier, taken from lineSpaceLevels by setLineSpaceLevel.
     */
    var _lineSpaceSetting = 2.0

    val SETTINGS = SyncPrefs

    val _fontSize = MutableLiveData<Double>()
    val _lineSpace = MutableLiveData<Double>()

    /**
     * Read here and again in init; while it is true, non-light themes blend images on the page.
     */
    var nativeImageBlend: Boolean = SyncPrefs.getPreferences().getBoolean("enable_native_image_blend", false)

    /** Posted when an image in the page was tapped; [resolvedImagePath] holds its path. */
    val _showImage: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val bookRepository: FootprintUtil = FootprintUtil.getInstance()
    val bookmarkRepository: BookmarkManager = BookmarkManager.getInstance()

    /**
     * _font holds an index into fonts and _theme an index into themeNames; init clamps both.
     */
    val _font = MutableLiveData<Int>()
    val _theme = MutableLiveData<Int>()
    val _progress = MutableLiveData<Double>()
    val _currentChapter = MutableLiveData<String>()
    val _currentChapterHref = MutableLiveData<String>()
    val _bookmarksLoading = MutableLiveData<Boolean>()
    val _loading = MutableLiveData<Boolean>()

    /** True while the initial restore of an open is pending. */
    val _initialRestoreInFlight = MutableLiveData<Boolean>()
    /**
     * Only positive page numbers from relocated are posted, so a zero keeps the last shown value.
     */
    val _displayedPage = MutableLiveData<Int>()
    val _displayedTotal = MutableLiveData<Int>()
    val _searchLoading = MutableLiveData<Boolean>()
    val _searchPerformed = MutableLiveData<Boolean>()

    /** Elapsed realtime of the most recent [linkTapped] tap. */
    val _lastLinkTapTime = MutableLiveData<Long>()

    val fonts: List<FontModel> = FontCatalog.FONTS
    /** Script that hands the page the custom font faces to declare in each chapter. */
    val baseStyle: String by lazy {
        // The unchecked cast trusts CUSTOM_FACES to hold ReaderFontFace items; each one becomes a
        // JSON object with family, src, weight and style.
        @Suppress("UNCHECKED_CAST")
        val faces = (FontCatalog.CUSTOM_FACES as List<ReaderFontFace>).map {
            JSONObject().put("family", it.family).put("src", it.src).put("weight", it.weight).put("style", it.style)
        }
        "window.__tclCustomFontFaces = ${JSONArray(faces)};"
    }

    /**
     * setThemeName stores Theme.code, which currentThemeName uses as an index here, so codes 0–3
     * map to these names in order.
     */
    val themeNames = arrayOf("light", "yellowing", "gray", "dark")

    /**
     * Reads stored settings, clamps the font index to the catalog and the theme to 0–3, and writes
     * the clamped values back so an out-of-range index does not persist. Example: a stored font 9
     * with five fonts becomes 4.
     */
    init {
        val fontIndex = SyncPrefs.getPreferences().getInt("font", 0).coerceIn(0, fonts.lastIndex)
        val themeIndex = SyncPrefs.getPreferences().getInt("theme", 0).coerceIn(0, 3)
        _font.value = fontIndex
        SyncPrefs.getPreferences().edit { putInt("font", fontIndex) }
        _theme.value = themeIndex
        SyncPrefs.getPreferences().edit { putInt("theme", themeIndex) }
        // Text size is clamped in memory only; the stored float stays as it is until setTextSize
        // writes a new one.
        _textSize = SyncPrefs.getPreferences().getFloat("text_size", 1.2F)
            .toDouble()
            .coerceIn(1.0, 2.4)
        _lineSpaceSetting = SyncPrefs.getPreferences()
            .getFloat("line_space_level", 2.0F).toDouble()
        nativeImageBlend = SyncPrefs.getPreferences().getBoolean("enable_native_image_blend", false)
        _fontSize.value = _textSize
        _lineSpace.value = _lineSpaceSetting
        // postValue delivers these starting values asynchronously on the main thread.
        _showImage.postValue(false)
        _searchLoading.postValue(false)
        _searchPerformed.postValue(false)
        _lastLinkTapTime.postValue(0L)
        _loading.postValue(false)
        _initialRestoreInFlight.postValue(false)
    }

    /**
     * Clamps the value and ignores changes under 0.0001, so repeated taps do not trigger a
     * relayout; otherwise it persists, publishes and re-renders. Example: 3.0 becomes 2.4, and if
     * 2.4 is already set nothing happens.
     */
    fun setTextSize(value: Double) {
        val size = value.coerceIn(1.0, 2.4)
        if (kotlin.math.abs(size - _textSize) < 0.0001) {
            return
        }
        _textSize = size
        SyncPrefs.getPreferences().edit { putFloat("text_size", size.toFloat()) }
        _fontSize.value = _textSize
        reflowOrRender()
    }

    /**
     * Out-of-range indexes are clamped: −1 selects 1.5 and 9 selects 2.5.
     */
    fun setLineSpaceLevel(index: Int) {
        val next = lineSpaceLevels[index.coerceIn(0, lineSpaceLevels.lastIndex)]
            .coerceIn(lineSpaceLevels.first(), lineSpaceLevels.last())
        val old = _lineSpaceSetting
        if (kotlin.math.abs(next - old) < 0.0001) {
            return
        }
        _lineSpaceSetting = next
        SyncPrefs.getPreferences().edit { putFloat("line_space_level", next.toFloat()) }
        _lineSpace.value = _lineSpaceSetting
        reflowOrRender()
    }

    /**
     * A theme change calls applyTypography directly, even for reflowable books, because setPage
     * carries the theme; image blending is then refreshed for the new theme.
     */
    fun setThemeName(theme: Theme) {
        val code = theme.code
        SyncPrefs.getPreferences().edit { putInt("theme", code) }
        _theme.value = theme.code
        applyTypography()
        applyNativeImageBlend()
    }

    /** Image blending only applies to non-light themes. */
    fun applyNativeImageBlend() {
        // Blending is on only when the preference is set and the theme is not light; the script
        // checks for each page function before calling it, so a page without them raises no error.
        val enable = nativeImageBlend && currentThemeName() != "light"
        runScript(
            """
            window.enableNativeImageBlend = ${if (enable) "true" else "false"};
            if (window.enableNativeImageBlend) {
                if (window.bumpNativeImageBlendThemeVersion) { window.bumpNativeImageBlendThemeVersion(); }
                if (window.refreshNativeImageBlendForVisibleFrames) { window.refreshNativeImageBlendForVisibleFrames(); }
            } else {
                if (window.refreshNativeImageRawForVisibleFrames) { window.refreshNativeImageRawForVisibleFrames(); }
            }
            """
        )
    }

    fun currentThemeName(): String {
        // A null theme falls back to 0, and any index outside 0–3 is clamped to the nearest end.
        val index = _theme.value ?: 0
        return themeNames[index.coerceIn(0, themeNames.lastIndex)]
    }

    // region typography
    fun applyTypography() {
        val theme = currentThemeName()
        val (font, size, spread) = getTypography()
        val familyJs = font.jsQuote()
        val sizeJs = size.jsQuote()
        val spreadJs = spread.jsQuote()
        runScript(
            """
            setPage(${theme.jsQuote()}, $familyJs, $sizeJs, $spreadJs);
            """
        )
    }

    /** Font family, text size and line height as CSS values. */
    fun getTypography(): Triple<String, String, String> {
        // Throws if _font has no value; init sets it synchronously, so it is set before any later
        // call.
        val modelIndex = _font.value!!
        val font = fonts[modelIndex].family

        val sizeRem = "${_textSize}rem"
        // Line height is text size times the multiplier, in rem: 1.2 × 2.0 gives "2.4rem".
        val reflowRem = "${_textSize * _lineSpaceSetting}rem"
        return Triple(font, sizeRem, reflowRem)
    }

    /** Index of the line space level closest to the current setting. */
    fun currentLineSpaceIndex(): Int {
        // Picks the level with the smallest distance; a stored 1.8 is 0.1 from 1.7 and gives index
        // 1. The fallback 2 applies only to an empty array.
        val current = _lineSpaceSetting
        return lineSpaceLevels.indices.minByOrNull { index ->
            kotlin.math.abs(lineSpaceLevels[index] - current)
        } ?: 2
    }

    /**
     * Reflowable books are relaid out by whoever set relayoutCallback, and nothing happens if it
     * is unset; fixed-layout books, and any call before bookReady sets epubLayout, get setPage
     * directly.
     */
    fun reflowOrRender() {
        if (::epubLayout.isInitialized && epubLayout == EpubLayout.Reflowable) {
            relayoutCallback?.invoke()
        } else {
            applyTypography()
        }
    }

    // endregion

    @JavascriptInterface
    @SuppressLint("SimpleDateFormat")
    fun bookReady(args: String) {
        // getString throws JSONException when title, publisher, creator, layout or direction is
        // missing, which ends the call before any callback runs.
        JSONObject(args).run {
            bookTitle = getString("title")
            getString("publisher")
            getString("creator")
            epubLayout = EpubLayout.fromString(getString("layout"))
            direction = EpubDirection.fromString(getString("direction"))

            // Apply the current theme and typography once the book is ready.
            applyTypography()

            // Apply correct viewport for pre-paginated EPUBs so native pinch-zoom works
            if (epubLayout == EpubLayout.FixedLayout) {
                // Only touches pages that report a pre-paginated layout and already have a
                // viewport meta tag; it allows zooming from 1x up to 3x.
                val js = """
            (function() {
                if (window.epubLayout === 'pre-paginated') {
                    var meta = document.querySelector('meta[name="viewport"]');
                    if (meta) {
                        meta.setAttribute('content', 'initial-scale=1.0, minimum-scale=1.0, maximum-scale=3.0, user-scalable=yes');
                    }
                }
            })();
        """
                runScript(js)
            }

            bookReadyCallback?.invoke()
        }
    }

    /**
     * Bridge methods run off the main thread, and WebView methods must be called on its thread, so
     * the script is posted; its result is discarded.
     */
    fun runScript(script: String) {
        webView.post { webView.evaluateJavascript(script, null) }
    }

    // region JS side callbacks
    @JavascriptInterface
    fun gotBookmarkSnippets(args: String) {
        // A malformed payload is logged to Logcat and Crashlytics, and the callback still runs
        // with the snippets collected so far.
        try {
            val json = JSONObject(args)
            for (key in json.keys()) {
                val excerpt = json.optString(key).trim()
                // Blank excerpts do not replace an earlier excerpt for the same key.
                if (excerpt.isNotEmpty()) {
                    bookmarkSnippets[key] = excerpt
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "gotBookmarkSnippets parse failed: ${e.message}")
            FirebaseCrashlytics.getInstance().log("gotBookmarkSnippets parse failed: ${e.message}")
        }
        // Taking and clearing the callback first makes it fire once per request; the map is
        // copied, so later updates do not change what the callback receives.
        val cb = bookmarkCallback
        bookmarkCallback = null
        val snippets = bookmarkSnippets.toMap()
        webView.post { cb?.invoke(snippets) }
    }

    /** Asks the page which bookmark key lies between [startCfi] and [endCfi] of the visible page. */
    fun updateBookmarkState(startCfi: String, endCfi: String?) {
        val requestId = gotSearchCount.incrementAndGet()
        // Without a current account the bookmark list is empty, and the bookmark state is cleared
        // below.
        val accountId = BookmarkManager.getCurrentAccountId()
        val bookmarks: List<Bookmarks> =
            if (accountId != null) BookmarkManager.getBookmarksDao().getById(accountId, bookId) else emptyList()
        val pageIndexes = bookmarks.map { it.pageIndex }

        // With no bookmarks the page is not queried; bookmarkCfi is cleared and the loading flag
        // is posted false directly.
        if (pageIndexes.isEmpty()) {
            bookmarkCfi = null
            _bookmarksLoading.postValue(false)
            return
        }

        val currentStartCfi = startCfi
        // Without an end CFI, the start is used for both bounds, so only a bookmark exactly at the
        // start can match.
        val compareEndCfi = endCfi ?: currentStartCfi

        // Runs in the page: among keys with start ≤ key ≤ end by compareCfi, it returns the
        // earliest one, or null if there is none or compareCfi is missing; a key that makes
        // compareCfi throw is skipped. Example: on page a–c with keys b and b2, where b < b2, it
        // returns b.
        val js = """
            (function (start, end, keys) {
                if (typeof window.compareCfi !== 'function') return null;
                var nearestKey = null;
                for (var keyIndex = 0; keyIndex < keys.length; keyIndex++) {
                    try {
                        if (window.compareCfi(start, keys[keyIndex]) <= 0 &&
                            window.compareCfi(end, keys[keyIndex]) >= 0 &&
                            (nearestKey === null || window.compareCfi(keys[keyIndex], nearestKey) < 0)) {
                            nearestKey = keys[keyIndex];
                        }
                    } catch (error) {}
                }
                return nearestKey;
            })(${currentStartCfi.jsQuote()}, ${compareEndCfi.jsQuote()}, ${JSONArray(pageIndexes)});
        """

        // The handler receives the request id and both bounds along with the evaluated result.
        val handler = ParsedResultHandler(requestId, this, startCfi, compareEndCfi, pageIndexes)
        webView.post { webView.evaluateJavascript(js, handler) }
    }

    @JavascriptInterface
    fun gotSearchResult(args: String) {
        // Replaces earlier results; a missing result array, cfi or excerpt throws before the
        // loading flags are posted.
        val searchResult = JSONObject(args).getJSONArray("result")
        searchResults = emptyList()
        for (i in 0 until searchResult.length()) {
            val jsonObject = searchResult.getJSONObject(i)
            searchResults =
                searchResults + ContentSearchResultItemModel(
                    jsonObject.getString("cfi"),
                    jsonObject.getString("excerpt").trim()
                )
        }
        _searchLoading.postValue(false)
        _searchPerformed.postValue(true)
    }

    @JavascriptInterface
    fun gotToc(args: String) {
        // Rebuilds tocItems from scratch; level defaults to 0 when absent, and the callback runs
        // only after the whole list is filled.
        val result = JSONObject(args).getJSONArray("result")
        tocItems = ArrayList()
        for (i in 0 until result.length()) {
            val item = result.getJSONObject(i)
            tocItems.add(
                TocItemModel(
                    item.getString("label"),
                    item.getString("href"), item.optInt("level", 0)
                )
            )
        }
        tocReadyCallback?.invoke()
    }

    @JavascriptInterface
    fun pageContent(args: String) {
        // Throws if text is missing; otherwise passes the text to pageContentCallback when one is
        // set.
        val text = JSONObject(args).getString("text")
        pageContentCallback?.invoke(text)
    }

    /** Console output from the page is ignored. */
    @JavascriptInterface
    fun console(args: String) {
    }

    @JavascriptInterface
    fun clickImage(args: String) {
        // Strips the fragment and query from the tapped image reference, preferring imageHref over
        // fullUrl, then tries to map it to a file through the package manifest. Example:
        // "images/p1.jpg?v=2#x" becomes "images/p1.jpg".
        val json = JSONObject(args)
        val imageHrefRaw = json.optString("imageHref").takeIf { it.isNotBlank() }?.substringBefore('#')
            ?.substringBefore('?')
            .orEmpty()
        val fullUrlRaw = json.optString("fullUrl").takeIf { it.isNotBlank() }?.substringBefore('#')
            ?.substringBefore('?')
            .orEmpty()
        resolvedImagePath = if (imageHrefRaw.isNotBlank()) {
            imageHrefRaw
        } else {
            fullUrlRaw
        }

        val bookId1 = bookId
        val bookDbId1 = bookDbId
        // Trimming removes spaces around the page-supplied reference before it is compared.
        val cleanImage1 = (resolvedImagePath ?: "").substringBefore('#').substringBefore('?').trim()

        // Look the image up in the decrypted package document to get its path on disk.
        var foundImagePath: String? = null
        // Each step needs a value: a missing container path, files directory, bookshelf row or
        // stored key leaves foundImagePath null.
        val opfFilePath1 = readRootFilePath()
        if (opfFilePath1 != null) {
            val storagePath1 = "Books/$bookId1/$opfFilePath1"
            val epubFile1 = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir(storagePath1)
            if (epubFile1 != null) {
                val file1 = File(epubFile1.path)

                val bookshelf1: Bookshelf? =
                    TaiwanCloudLibraryApplication.instance?.mainDatabase?.bookshelfDao()?.get(bookDbId1)
                if (bookshelf1 != null) {
                    val bytesKey1 = bookshelf1.key
                    if (bytesKey1 != null) {
                        // The stored key goes through ContentRoute to decrypt the package
                        // document, and the decrypted bytes are parsed in memory.
                        val keyAlias1 = ContentRoute.keyId(bookId1)
                        val keyBytes1 = ContentRoute.decryptKey(
                            bookId1,
                            ContentRoute.resolveKey(bookId1, KeyParams(keyAlias1, bytesKey1))
                        )
                        val decrypted1 =
                            ContentRoute.decryptFile(file1, ContentRoute.parseKey(String(keyBytes1, Charsets.UTF_8)))

                        ByteArrayInputStream(decrypted1).use { stream1 ->
                            val parser1 = Xml.newPullParser().apply {
                                setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                                setInput(stream1, null)
                            }
                            parser1.nextTag()
                            // require throws if the root element is not package, which ends the
                            // tap handler.
                            parser1.require(XmlPullParser.START_TAG, null, "package")

                            var splitPath1 = ""
                            while (parser1.next() != XmlPullParser.END_DOCUMENT) {
                                if (parser1.eventType != XmlPullParser.START_TAG) continue
                                // Each manifest item's URL-decoded href is compared with the image
                                // by last path segment only, so directories are ignored; because
                                // the loop does not stop, the last matching item wins.
                                if (parser1.name == "item") {
                                    val res1 = parser1.getAttributeValue(null, "href")
                                    if (res1 != null) {
                                        splitPath1 = URLDecoder.decode(res1, "UTF-8")
                                        val fileNameRes1 =
                                            splitPath1.split("/")
                                        val imageSegments1 =
                                            URLDecoder.decode(cleanImage1, "UTF-8").split("/")
                                        if (fileNameRes1.last().contentEquals(
                                                imageSegments1.last()
                                            )
                                        ) {
                                            // The package document's directory plus the href forms
                                            // the path. Example: …/Books/7/OEBPS/content.opf with
                                            // href images/a.jpg gives
                                            // …/Books/7/OEBPS/images/a.jpg.
                                            epubFile1.absolutePath.split("/").dropLast(1)
                                                .let {
                                                    it.joinToString("/").let {
                                                        foundImagePath =
                                                            "$it/$splitPath1"
                                                    }
                                                }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The flag is posted either way; without a match, resolvedImagePath keeps the cleaned page
        // reference.
        if (foundImagePath != null) {
            resolvedImagePath = foundImagePath
            _showImage.postValue(true)
            return
        }
        _showImage.postValue(true)
    }

    @JavascriptInterface
    fun loadingStateChanged(args: String) {
        // Only the string true, in any case, counts as loading; a JSON boolean true also reads as
        // "true" through optString.
        val isLoading = JSONObject(args).optString("isLoading", "false").equals("true", ignoreCase = true)
        // The string "null" is treated as no restore target, the same as an empty one.
        val restoreCfi = pendingRestoreCfi?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
        // Restore handling applies only when a reflowable book finishes loading with a restore
        // pending.
        if (!isLoading && restoreCfi != null && ::epubLayout.isInitialized && epubLayout == EpubLayout.Reflowable) {
            // Right-to-left pages stay loading until [checkRestoreComplete] reaches the restore CFI.
            if (direction == EpubDirection.RightToLeft) {
                awaitingRestore = true
                loading = true
                _loading.postValue(true)
                return
            }
            // Left-to-right: the restore target becomes anchorCfi, so locationChanged persists it
            // rather than the next position the page reports, and loading ends at once.
            anchorCfi = restoreCfi
            pendingRestoreCfi = null
            awaitingRestore = false
            loading = false
            _loading.postValue(false)
            return
        }
        // Otherwise the flag follows the page; when loading ends, the current location is fetched
        // and reported as if the page had sent it.
        loading = isLoading
        _loading.postValue(isLoading)
        if (!isLoading) {
            webView.post {
                webView.evaluateJavascript(
                    """
            (function() {
                try {
                    if (!window.getCurrentLocationSafe || !window.getLocationCfiBounds) return null;
                    var location = window.getCurrentLocationSafe();
                    if (!location || !location.start || !location.end) return null;
                    var startCfi = location.start.cfi || '';
                    var endCfi = location.end.cfi || '';
                    if (!startCfi || !endCfi) return null;
                    var bounds = window.getLocationCfiBounds(location);
                    var anchor = (window.direction === 'rtl')
                        ? (bounds && bounds.lower ? bounds.lower : startCfi)
                        : startCfi;
                    return JSON.stringify({
                        cfiStart: bounds && bounds.lower ? bounds.lower : startCfi,
                        cfiAnchor: anchor
                    });
                } catch (e) {
                    return null;
                }
            })();
            """
                ) { result ->
                    if (result != null && result != "null") {
                        // evaluateJavascript returns the value JSON-encoded. The script returns a
                        // JSON string, so wrapping it in brackets and reading element 0 unescapes
                        // it to the object text that locationChanged parses. No cfiEnd is sent, so
                        // cfiEnd becomes null.
                        locationChanged(JSONArray("[$result]").getString(0))
                    }
                }
            }
        }
    }

    /**
     * @return `false` while a pending restore has not reached [cfiStart] yet; otherwise the caller
     * may save the location.
     */
    fun checkRestoreComplete(cfiStart: String): Boolean {
        // Only reflowable books are gated. The check is exact string equality, so a CFI for the
        // same place written another way keeps the gate closed.
        if (::epubLayout.isInitialized && epubLayout == EpubLayout.Reflowable) {
            val rc = pendingRestoreCfi?.trim()
            if (!rc.isNullOrEmpty() && rc != "null") {
                if (cfiStart != rc) {
                    return false
                }
                // Reaching the target clears it; a right-to-left restore also ends the loading
                // state that loadingStateChanged held open.
                pendingRestoreCfi = null
                if (awaitingRestore) {
                    awaitingRestore = false
                    loading = false
                    _loading.postValue(false)
                }
            }
        } else {
            // Fixed-layout books, and calls before bookReady, drop any pending restore and pass
            // the gate.
            pendingRestoreCfi = null
            awaitingRestore = false
        }
        return true
    }

    /** Opens the book at its saved footprint with the current theme and typography. */
    @JavascriptInterface
    fun readyToUse() {
        // Without a readable container.xml the book is not opened, but the table of contents is
        // still requested.
        val rootFilePath = readRootFilePath()?.let {
            "http://127.0.0.1:6203/book/$bookDbId/$bookId/$it"
        }
        if (rootFilePath != null) {
            // The saved footprint; an empty value or "null" means the page opens without a target
            // position.
            val startCfi = FootprintUtil.getPageIndex(bookId).trim().takeIf { it.isNotEmpty() && it != "null" }
            // restoreReason is consumed here and reset to "open", so a different reason set before
            // a reopen applies to that one open only.
            val restoreReason = this.restoreReason
            this.restoreReason = "open"
            this.pendingRestoreCfi = startCfi
            this.awaitingRestore = false
            this.anchorCfi = null
            // Only an open with a saved position waits for initialRestoreFinished; other reasons,
            // or no footprint, leave this false.
            this.initialRestorePending = restoreReason == "open" && startCfi != null
            _initialRestoreInFlight.postValue(this.initialRestorePending)
            val theme = currentThemeName()
            val (font, size, lineHeight) = getTypography()
            // An unquoted null lets open start without a target CFI.
            val initialCfi = if (startCfi != null) startCfi.jsQuote() else "null"
            // baseStyle runs first, so the custom font faces exist before open; the flags and
            // initialTypography are set on the page before open loads the package document with
            // the theme.
            runScript(
                """
                $baseStyle
                window.fxlCenterMethod = 'visibility';
                window.enableRtlGoCfiConvergence = true;
                window.enableLtrGoCfiConvergence = true;
                window.enableStrictRtlInitialRestore = true;
                window.enableSuppressProvisionalRestoreLocation = true;
                window.enableDeferHideLoadingUntilRestoreDone = true;
                window.enableFinishInitialRestoreOnStall = false;
                window.enableRetryInitialRestoreOnStall = true;
                window.enableCustomReflowableDisplayedPageCalculation = true;
                window.enableCustomLtrDisplayedPageCalculation = true;
                window.enableSamsungLtrScrollAlignmentCorrection = ${if (SyncPrefs.isCompatibilityMode()) "true" else "false"};
                window.enableSamsungLtrScrollWidthProbe = ${if (SyncPrefs.isCompatibilityMode()) "true" else "false"};
                window.enableRestoreAnchorPreservation = true;
                window.initialRestoreOpenOptions = {
                    maxSteps: 2000,
                    maxDurationMs: 4000,
                    watchdogMs: 5000
                };
                window.ltrDisplayedMetricsDebugEnabled = false;
                window.typographyReloadDebugEnabled = false;
                window.restoreDebugEnabled = false;
                window.goCfiLandingDebugEnabled = false;
                window.initialRestoreReason = ${restoreReason.jsQuote()};
                window.enableNativeImageBlend = ${if (nativeImageBlend && currentThemeName() != "light") "true" else "false"};
                window.enableSuppressRelocatedDuringInitialRestore = true;
                window.enableChapterFontSettleMask = true;
                window.enableGoChapterFontSettleMask = true;
                window.enableGoCfiWaitForChapterExpand = true;
                window.enableResizeLandingCorrection = true;
                window.enableReportLocationAfterResizeExpand = true;
                window.settleDisplayMaxRedisplays = 3;
                window.enableRebuildAfterResize = true;
                window.initialTypography = {
                    family: ${font.jsQuote()},
                    size: ${size.jsQuote()},
                    lineHeight: ${lineHeight.jsQuote()}
                };
                open(${rootFilePath.jsQuote()}, $initialCfi, null, ${theme.jsQuote()});
                """
            )
            // Reads back how many custom faces the page accepted, and only logs the result.
            val customFaceCount = FontCatalog.CUSTOM_FACES.size
            if (customFaceCount != 0) {
                webView.post {
                    webView.evaluateJavascript("window.__tclCustomFontFacesAccepted") { accepted ->
                        Log.d(TAG, "Custom font faces accepted: $accepted of $customFaceCount")
                    }
                }
            }
        }
        // This runs even when the package path could not be read. tocReadyCallback is invoked
        // from gotToc once tocItems has been refilled.
        runScript("getToc();")
    }

    @JavascriptInterface
    fun linkTapped() {
        // elapsedRealtime is monotonic and unaffected by clock changes, so tap times can be
        // compared as intervals.
        _lastLinkTapTime.postValue(SystemClock.elapsedRealtime())
    }

    @JavascriptInterface
    fun closeViewer() {
        // Throws ClassCastException if the WebView has any other context; the back press is posted
        // because the dispatcher must run on the main thread.
        val currentActivity = webView.context as EpubViewerActivity
        // We need to trigger the activity's back pressed logic
        webView.post { currentActivity.onBackPressedDispatcher.onBackPressed() }
    }

    // region initial CFI restore
    @JavascriptInterface
    fun initialRestoreFinished(args: String) {
        val json = JSONObject(args)
        val restoreReason = json.optString("restoreReason", "open")
        // Ends the in-flight state only for an "open" restore that readyToUse armed; a reply for
        // any other reason leaves initialRestorePending as it is.
        if (restoreReason == "open" && initialRestorePending) {
            initialRestorePending = false
            _initialRestoreInFlight.postValue(false)
        }

        // The remaining steps apply only to reflowable books finishing an open.
        if (restoreReason != "open" || !::epubLayout.isInitialized || epubLayout != EpubLayout.Reflowable) return
        val restorePreserveAnchor =
            json.optString("shouldPreserveTargetAnchor", "false").equals("true", ignoreCase = true)
        json.optString("reason", "")

        val restoreTargetCfi = json.optString("targetCfi")
            .trim()
            .takeIf { it.isNotEmpty() && it != "null" }

        // When the page asks to keep its target, that CFI becomes anchorCfi and overrides later
        // reported positions in locationChanged.
        if (restorePreserveAnchor && restoreTargetCfi != null) {
            anchorCfi = restoreTargetCfi
        }

        // Clear loading gate so normal locationChanged flow persists footprints.
        pendingRestoreCfi = null
        awaitingRestore = false
        loading = false
        _loading.postValue(false)

        // Report the settled location through [locationChanged].
        val locationJs = """
            (function() {
                try {
                    if (!window.getCurrentLocationSafe || !window.getLocationCfiBounds) return null;
                    var location = window.getCurrentLocationSafe();
                    if (!location || !location.start || !location.end) return null;
                    var startCfi = location.start.cfi || '';
                    var endCfi = location.end.cfi || '';
                    if (!startCfi || !endCfi) return null;
                    var bounds = window.getLocationCfiBounds(location);
                    var anchor = (window.direction === 'rtl')
                        ? (bounds && bounds.lower ? bounds.lower : startCfi)
                        : startCfi;
                    return JSON.stringify({
                        cfiStart: bounds && bounds.lower ? bounds.lower : startCfi,
                        cfiAnchor: anchor
                    });
                } catch (e) {
                    return null;
                }
            })();
            """
        webView.post {
            webView.evaluateJavascript(locationJs) { result ->
                if (result != null && result != "null") {
                    locationChanged(JSONArray("[$result]").getString(0))
                }
            }
        }
    }

    @JavascriptInterface
    fun locationChanged(args: String) {

        // cfiStart is required, and getString throws without it; cfiAnchor and cfiEnd are
        // optional, with blank or "null" read as absent.
        val obj = JSONObject(args)
        val cfiStart = obj.getString("cfiStart")
        val handoffCfi = obj.optString("cfiAnchor").trim().takeIf { it.isNotEmpty() && it != "null" }
        val cfiEnd = obj.optString("cfiEnd").trim().takeIf { it.isNotEmpty() && it != "null" }

        this@EpubWebViewerHook.cfiStart = cfiStart
        this@EpubWebViewerHook.cfiEnd = cfiEnd
        // Precedence is anchorCfi, then the page's anchor, then cfiStart. Within this class only
        // readyToUse resets anchorCfi, so once set it is saved for every later report until the
        // next open.
        val persistCfi = (anchorCfi ?: handoffCfi ?: cfiStart)
        this@EpubWebViewerHook.currentCfi = persistCfi

        // Bookmark state is refreshed before the restore gate, so it tracks the page even while a
        // restore is pending.
        updateBookmarkState(cfiStart, cfiEnd)

        // The gate checks persistCfi, not cfiStart, so an anchor equal to the restore target opens
        // it.
        val restoreGate = checkRestoreComplete(persistCfi)
        if (!restoreGate) return

        // Footprints are not written while loading, but locationCallback still fires once the gate
        // passes.
        if (!loading) {
            bookRepository.saveFootprint(bookId, persistCfi)
        }

        locationCallback?.invoke(obj)
    }

    // endregion

    // region progress
    @JavascriptInterface
    fun relocated(args: String) {
        val obj = JSONObject(args)
        // The page's percentage is clamped to 0–1 for display and storage; a negative raw value
        // means no in-chapter position, so progress is neither posted nor saved.
        val percentage = minOf(1.0, maxOf(0.0, obj.getDouble("percentage")))
        val chapterTitle = obj.getString("chapter")

        val reflowablePageInChapter = obj.getDouble("percentage") >= 0

        if (reflowablePageInChapter) {
            _progress.postValue(percentage)
            // runBlocking holds the bridge thread until saveProgress completes.
            runBlocking {
                bookRepository.saveProgress(bookId, percentage.toFloat())
            }
        }

        _currentChapter.postValue(chapterTitle)
        _currentChapterHref.postValue(obj.optString("chapterHref", ""))
        val displayedPage = obj.optInt("displayedPage", 0)
        val displayedTotal = obj.optInt("displayedTotal", 0)
        // Zero or missing page counts are not posted, so observers keep the last known values.
        if (displayedPage > 0) {
            _displayedPage.postValue(displayedPage)
        }
        if (displayedTotal > 0) {
            _displayedTotal.postValue(displayedTotal)
        }
    }

    // endregion


    /** The package document's path in the book, from its META-INF/container.xml (plain since download). */
    fun readRootFilePath(): String? {
        // Reads container.xml from the book's plain folder and returns null if the file is
        // missing.
        val file = File(TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books"), "$bookId/META-INF/container.xml")
        if (!file.isFile) return null
        var rootFilePath: String? = null
        file.inputStream().buffered().use { stream ->
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(stream, null)
            // Scans the whole document; with several rootfile elements the last one wins, and a
            // rootfile without full-path yields null.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "rootfile") {
                    rootFilePath = parser.getAttributeValue(null, "full-path")
                }
            }
        }
        return rootFilePath
    }

}
