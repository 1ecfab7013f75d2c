/*
 * Connects a WebView that runs the EPUB reading script to native Android state. Kotlin sends
 * scripts to the page through callMethod, and the page calls back into the @JavascriptInterface
 * methods with JSON strings. Those callbacks fill the book metadata and the TOC and search lists,
 * post to the MutableLiveData fields the UI observes, and save the reading position through
 * FootprintsManager. For reflowable books only, a restore gate stops positions from being saved
 * after opening until the page reports the saved CFI. The usual order of calls is readyToUse,
 * which opens the book, then bookReady, which sets epubLayout and applies the theme.
 */
package tw.zallevia.voler.cores

import android.os.SystemClock
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Date
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.enums.EpubDirection
import tw.zallevia.voler.enums.EpubLayout
import tw.zallevia.voler.enums.Theme
import tw.zallevia.voler.models.ContentSearchResultItemModel
import tw.zallevia.voler.models.FontModel
import tw.zallevia.voler.models.TocItemModel

class EpubWebViewerHook(private val seqNo: Long, private val bookId: String, private val webView: WebView) {
    /**
     * These lateinit fields are filled by bookReady. Reading one earlier throws, which is why
     * every check of epubLayout first goes through isInitialized.
     */
    lateinit var title: String
    lateinit var publisher: String
    lateinit var creator: String
    lateinit var epubLayout: EpubLayout
    lateinit var publicationDate: Date
    lateinit var language: String
    /**
     * This stays left-to-right until bookReady reports the direction. loadingStateChanged reads it
     * to decide whether the end of loading waits for the restore target.
     */
    var bookDirection: EpubDirection = EpubDirection.LeftToRight
    /**
     * clickImage sets this to the cleaned image href and replaces it with a resolved URL when
     * EpubReader finds one.
     */
    var imageTapName: String? = null

    // initialize this with locationChanged event, this value indicates the [cfi] of the current displayed page
    private var pageIndex: String? = null
    /**
     * This is the CFI treated as reading progress: the preserved restore anchor when one is set,
     * otherwise the reported anchor, otherwise the start CFI. The flush methods prefer it over
     * pageIndex.
     */
    private var lastKnownProgressCfi: String? = null
    /**
     * This holds the saved position passed to open. While it is set and the gate is active,
     * shouldPersistProgressCfi refuses every other CFI. It is cleared when the target is reached,
     * when the restore finishes, or when loading ends for a left-to-right book.
     */
    private var pendingOpenTargetCfi: String? = null
    /**
     * This is true only when a right-to-left load finished before the target was reached.
     * shouldPersistProgressCfi then ends the loading state once the target is reported.
     */
    private var pendingLoadingCompletion: Boolean = false
    /**
     * When set, this overrides reported anchors so that saved progress stays on the restore
     * target. prev, next, go, goPercentage and every readyToUse clear it.
     */
    private var preservedRestoreAnchor: String? = null
    private var initialRestoreInProgress: Boolean = false
    /**
     * readyToUse consumes this one-shot reason and resets it to "open".
     * markNextOpenAsTypographyReload is the only other writer.
     */
    private var nextInitialRestoreReason: String = "open"

    @JavascriptInterface
    fun console(args: String) {
    }

    @JavascriptInterface
    @Throws(Exception::class)
    fun readyToUse() {
        // With no resolvable OPF nothing is opened, but getToc and the ready callback still run.
        val resolvedOpf = resolveOpfPath()
        if (resolvedOpf != null) {
            // A stored value that is blank or the literal text "null" counts as no position. For
            // example, " null " trims to "null", becomes null, and open then receives JavaScript
            // null.
            val startAt = footprintsManager.getLastPosition(bookId).trim().takeIf { it.isNotEmpty() && it != "null" }
            val restoreReason = nextInitialRestoreReason
            nextInitialRestoreReason = "open"
            pendingOpenTargetCfi = startAt
            pendingLoadingCompletion = false
            preservedRestoreAnchor = null
            // A typography reload with a saved CFI gives false here, so no initial restore is
            // flagged. The gate still waits for the target, because pendingOpenTargetCfi is set
            // either way.
            initialRestoreInProgress = restoreReason == "open" && startAt != null
            isInitialRestoreInProgress.postValue(initialRestoreInProgress)

            val themeName = currentThemeName()
            traceInfo("readyToUse bookId=$bookId startAt=$startAt reason=$restoreReason")
            // Strings are inserted through JSONObject.quote, so quotes in a path, CFI or theme
            // name cannot end the literal. These flags must be assigned before open in the same
            // script so that the page sees them when it starts restoring.
            callMethod(
                """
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
                window.enableSamsungLtrScrollAlignmentCorrection = ${if (isReadingCompatibilityModeEnabled()) "true" else "false"};
                window.enableSamsungLtrScrollWidthProbe = ${if (isReadingCompatibilityModeEnabled()) "true" else "false"};
                window.enableRestoreAnchorPreservation = true;
                window.initialRestoreOpenOptions = {
                    maxSteps: 2000,
                    maxDurationMs: 4000,
                    watchdogMs: 5000
                };
                window.ltrDisplayedMetricsDebugEnabled = false;
                window.typographyReloadDebugEnabled = false;
                window.restoreDebugEnabled = false;
                window.initialRestoreReason = ${toJsStringLiteral(restoreReason)};
                window.enableNativeImageBlend = ${shouldEnableNativeImageBlendInWebView()};
                open(${toJsStringLiteral(resolvedOpf)}, ${toJsNullableStringLiteral(startAt)}, null, ${toJsStringLiteral(themeName)});
                """
            )
        }
        // Scripts run in the order they were posted, so getToc reaches the page after the open
        // call above.
        getToc()
        onReadyToUseAction?.let { it() }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun bookReady(args: String) {
        // getString throws when a key is missing, which leaves the later fields unset and skips
        // the theme and the callback.
        val result = JSONObject(args)
        this.title = result.getString("title")
        this.publisher = result.getString("publisher")
        this.creator = result.getString("creator")
        this.epubLayout = EpubLayout.fromString(result.getString("layout"))
        this.bookDirection = EpubDirection.fromString(result.getString("direction"))
        // The theme and pinch zoom are applied here because both depend on epubLayout, which is
        // only known from this point on.
        initTheme()
        enableFxlPinchZoom()
        onBookReadyAction?.let { it() }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun locationChanged(args: String) {
        val result = JSONObject(args)
        // pageIndex always takes cfiStart, which is used for bookmark checks. Progress prefers the
        // preserved anchor, then cfiAnchor, then cfiStart. For example, with preserved anchor A
        // and a report of start S and anchor B, progress is A and the bookmark check uses S.
        val cfiStart = result.getString("cfiStart")
        val cfiAnchor = result.optString("cfiAnchor").trim().takeIf { it.isNotEmpty() && it != "null" }
        pageIndex = cfiStart
        val progressCfi = preservedRestoreAnchor ?: cfiAnchor ?: cfiStart
        lastKnownProgressCfi = progressCfi
        traceInfo("locationChanged bookId=$bookId cfiStart=$cfiStart cfiAnchor=${cfiAnchor ?: ""} preservedAnchor=${preservedRestoreAnchor ?: ""}")
        isBookmarked.postValue(bookmarksManager.isBookmarked(bookId, cfiStart))

        // When the gate refuses, the location callback is skipped too. While the viewer is
        // loading, the CFI is kept in lastKnownProgressCfi but not stored, and the callback still
        // fires.
        if (shouldPersistProgressCfi(progressCfi, "locationChanged")) {
            if (viewerLoading) {
                traceInfo("locationChanged SKIP_PERSIST_WHILE_LOADING bookId=$bookId cfiStart=$cfiStart cfiAnchor=${cfiAnchor ?: ""}")
            } else {
                this.footprintsManager.keepCfi(this.bookId, progressCfi)
            }

            onLocationChangedAction?.let { it(result) }
        }
    }

    fun flushLastKnownPosition() {
        // This writes the cached progress CFI, falling back to pageIndex, and returns without
        // writing when neither is usable. It does not consult the restore gate.
        val latestCfi = (lastKnownProgressCfi ?: pageIndex)
            ?.trim()
            ?.takeIf { it.isNotEmpty() && it != "null" }
            ?: return

        traceInfo("flushLastKnownPosition bookId=$bookId latestCfi=$latestCfi")
        footprintsManager.keepCfi(bookId, latestCfi)
    }

    fun flushCurrentPositionFromWebView() {
        traceInfo("flushCurrentPositionFromWebView REQUEST bookId=$bookId cachedStart=${pageIndex ?: ""} cachedAnchor=${lastKnownProgressCfi ?: ""}")
        // The page returns its current location as JSON or null. For right-to-left books the
        // anchor is the lower CFI bound, otherwise the start CFI. Any missing helper or error
        // yields null.
        val script = """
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

        // This runs asynchronously. The callback runs later on the WebView's thread and may follow
        // other location reports.
        callMethod(script) { raw ->
            traceInfo("flushCurrentPositionFromWebView RESULT bookId=$bookId raw=$raw")
            val normalized = raw.trim().takeIf { it.isNotEmpty() && it != "null" }
            val result = normalized?.let {
                runCatching {
                    // evaluateJavascript hands back the JSON-encoded return value, usually a quoted string
                    val value = JSONTokener(it).nextValue()
                    // nextValue gives a String when the page's JSON text arrives quoted and a
                    // JSONObject when it arrives as an object. Any parse failure becomes null
                    // through runCatching and leads to the fallback below.
                    value as? JSONObject ?: (value as? String)?.let(::JSONObject)
                }.getOrNull()
            }
            val cfiStart = result?.optString("cfiStart")?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
            val cfiAnchor = result?.optString("cfiAnchor")?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

            if (cfiStart != null) {
                pageIndex = cfiStart
            }
            if (cfiAnchor != null) {
                val progressCfi = preservedRestoreAnchor ?: cfiAnchor
                lastKnownProgressCfi = progressCfi
                // A refusal here returns without the fallback, so the cached position is not
                // written either while the target is pending.
                if (!shouldPersistProgressCfi(progressCfi, "flushCurrentPositionFromWebView")) return@callMethod
                traceInfo("flushCurrentPositionFromWebView APPLY bookId=$bookId latestStart=${cfiStart ?: ""} latestAnchor=$cfiAnchor preservedAnchor=${preservedRestoreAnchor ?: ""}")
                footprintsManager.keepCfi(bookId, progressCfi)
                return@callMethod
            }

            traceInfo("flushCurrentPositionFromWebView FALLBACK bookId=$bookId")
            flushLastKnownPosition()
        }
    }

    fun persistCurrentCfiStartForReload() {
        // This stores the progress CFI in the same way as flushLastKnownPosition, falling back to
        // pageIndex, and is a no-op when neither is usable.
        val latestCfi = (lastKnownProgressCfi ?: pageIndex)
            ?.trim()
            ?.takeIf { it.isNotEmpty() && it != "null" }
            ?: return

        traceInfo("persistCurrentCfiStartForReload bookId=$bookId anchor=$latestCfi pageIndex=${pageIndex ?: ""} lastKnown=${lastKnownProgressCfi ?: ""}")
        footprintsManager.keepCfi(bookId, latestCfi)
    }

    fun markNextOpenAsTypographyReload() {
        nextInitialRestoreReason = "typographyReload"
    }

    @JavascriptInterface
    @Throws(InterruptedException::class, JSONException::class)
    fun relocated(args: String) {
        val result = JSONObject(args)
        // The value is clamped to the range 0 to 1, but the raw value decides whether progress is
        // stored. For example, 1.3 stores 1.0, while -1 stores nothing, yet the chapter is still
        // posted.
        val percent = min(1.0, max(0.0, result.getDouble("percentage")))
        val chapter = result.getString("chapter")

        if (result.getDouble("percentage") >= 0.0) {
            this.percentage.postValue(percent)

            // update progress
            this.footprintsManager.updateProgress(this.bookId, percent.toFloat())
        }

        this.chapter.postValue(chapter)
        this.chapterHref.postValue(result.optString("chapterHref", ""))
        val visiblePage = result.optInt("displayedPage", 0)
        val totalPages = result.optInt("displayedTotal", 0)
        // Zero or missing page counts keep the previously posted values.
        if (visiblePage > 0) this.displayedPage.postValue(visiblePage)
        if (totalPages > 0) this.displayedTotal.postValue(totalPages)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun gotToc(args: String) {
        val result = JSONObject(args)
        val itemList = result.getJSONArray("result")

        // reset TOC
        this.TocData = ArrayList()

        // build TOC list
        for (i in 0 until itemList.length()) {
            val item = itemList.getJSONObject(i)
            val label = item.getString("label")
            val href = item.getString("href")
            // A missing level defaults to 0.
            val level = item.optInt("level", 0)
            this.TocData.add(TocItemModel(label, href, level))
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun pageContent(args: String) {
        val result = JSONObject(args)
        val text = result.getString("text")

        // This forwards the text to the handler registered through onPageContentChange, if there
        // is one.
        onPageContentChangeAction?.let { it(text) }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun gotSearchResult(args: String) {
        val result = JSONObject(args)
        val itemList = result.getJSONArray("result")

        // reset search result list
        this.SearchData = listOf()

        // build search result list
        for (i in 0 until itemList.length()) {
            val item = itemList.getJSONObject(i)
            val cfi = item.getString("cfi")
            val excerpt = item.getString("excerpt")
            SearchData += ContentSearchResultItemModel(cfi, excerpt)
        }

        searching.postValue(false)
        searched.postValue(true)
    }

    @JavascriptInterface
    @Throws(Exception::class)
    fun clickImage(args: String) {
        val result = JSONObject(args)
        // Fragments and queries are stripped, and imageHref wins unless it is blank, in which case
        // fullUrl is used.
        val imageHref = sanitizeImageHref(result.optString("imageHref"))
        val fullUrl = sanitizeImageHref(result.optString("fullUrl"))
        imageTapName = imageHref.ifBlank { fullUrl }

        val imageUrl = EpubReader(bookId, seqNo).getImageUrl(imageTapName ?: "")
        if (imageUrl != null) {
            imageTapName = imageUrl
            isImageTap.postValue(true)
        } else {
            isImageTap.postValue(true)
        }
    }

    @JavascriptInterface
    fun linkTapped() {
        // elapsedRealtime is monotonic, so observers can compare tap times even if the wall clock
        // changes.
        lastLinkTapAt.postValue(SystemClock.elapsedRealtime())
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun loadingStateChanged(args: String) {
        val result = JSONObject(args)
        // Only the text "true" in any case counts as loading. A JSON boolean true reads as "true"
        // through optString, and anything else means false.
        val isLoading = result.optString("isLoading", "false").equals("true", ignoreCase = true)
        val pendingTarget = pendingOpenTargetCfi?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

        // This is the gate case: a reflowable book finished loading while the saved target is
        // still pending.
        if (!isLoading && pendingTarget != null && shouldUseRestoreGate()) {
            if (bookDirection == EpubDirection.RightToLeft) {
                // For right-to-left books the loading state stays shown until
                // shouldPersistProgressCfi sees the target reported.
                pendingLoadingCompletion = true
                viewerLoading = true
                isViewerLoading.postValue(true)
                traceInfo("loadingStateChanged DEFER_COMPLETE_UNTIL_TARGET bookId=$bookId pendingTarget=$pendingTarget")
                return
            }

            traceInfo("loadingStateChanged LTR_RESTORE_GATE_CLEARED bookId=$bookId pendingTarget=$pendingTarget")
            // For left-to-right books loading ends at once, and the target becomes the preserved
            // anchor so that later reports save it instead of intermediate positions.
            preservedRestoreAnchor = pendingTarget
            pendingOpenTargetCfi = null
            pendingLoadingCompletion = false
            viewerLoading = false
            isViewerLoading.postValue(false)
            return
        }

        // Outside the gate, the state is mirrored. When loading ends, the page is asked for its
        // actual position to save.
        viewerLoading = isLoading
        isViewerLoading.postValue(isLoading)
        traceInfo("loadingStateChanged bookId=$bookId isLoading=$isLoading")
        if (!isLoading) {
            flushCurrentPositionFromWebView()
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun initialRestoreFinished(args: String) {
        val result = JSONObject(args)
        // A missing reason counts as "open".
        val restoreReason = result.optString("restoreReason", "open")
        if (restoreReason == "open" && initialRestoreInProgress) {
            initialRestoreInProgress = false
            isInitialRestoreInProgress.postValue(false)
        }
        // This ends the gate whether or not the target was reached. It optionally keeps the target
        // as the preserved anchor, ends loading and saves the position now on screen.
        if (restoreReason == "open" && shouldUseRestoreGate()) {
            val shouldPreserveTargetAnchor = result.optString("shouldPreserveTargetAnchor", "false")
                .equals("true", ignoreCase = true)
            val reason = result.optString("reason", "")
            val targetCfi = result.optString("targetCfi").trim().takeIf { it.isNotEmpty() && it != "null" }
            traceInfo("initialRestoreFinished bookId=$bookId reason=$reason target=${targetCfi ?: ""} preserveTarget=$shouldPreserveTargetAnchor pending=${pendingOpenTargetCfi ?: ""}")
            if (shouldPreserveTargetAnchor && targetCfi != null) {
                preservedRestoreAnchor = targetCfi
            }
            pendingOpenTargetCfi = null
            pendingLoadingCompletion = false
            viewerLoading = false
            isViewerLoading.postValue(false)
            flushCurrentPositionFromWebView()
        }
    }

    @JavascriptInterface
    fun closeViewer() {
        webView.post {
            (webView.context as? EpubViewerActivity)?.onBackPressed()
        }
    }

    /**
     * Each handler slot holds one function, and registering again replaces it. Handlers triggered
     * from page callbacks run on the WebView bridge thread, not the main thread.
     */
    private var onReadyToUseAction: (() -> Unit)? = null

    private var onBookReadyAction: (() -> Unit)? = null

    private var onNoteAction: ((result: JSONObject) -> Unit)? = null

    private var onLocationChangedAction: ((result: JSONObject) -> Unit)? = null

    private var onPageContentChangeAction: ((text: String) -> Unit)? = null

    private var onTypographyChangeAction: (() -> Unit)? = null

    fun onReadyToUse(input: () -> Unit) {
        this.onReadyToUseAction = input
    }

    fun onBookReady(input: () -> Unit) {
        this.onBookReadyAction = input
    }

    fun onNote(input: (JSONObject) -> Unit) {
        this.onNoteAction = input
    }

    fun onLocationChanged(input: (JSONObject) -> Unit) {
        this.onLocationChangedAction = input
    }

    fun onPageContentChange(input: (text: String) -> Unit) {
        this.onPageContentChangeAction = input
    }

    fun onTypographyChange(input: () -> Unit) {
        this.onTypographyChangeAction = input
    }

    private fun enableFxlPinchZoom() {
        // This returns quietly if called before bookReady.
        if(!this::epubLayout.isInitialized) return
        if(this.epubLayout == EpubLayout.FixedLayout) {
            // The page checks its own layout value again before rewriting the viewport meta tag to
            // allow zooming up to three times.
            val script = """
            (function() {
                if (window.epubLayout === 'pre-paginated') {
                    var meta = document.querySelector('meta[name="viewport"]');
                    if (meta) {
                        meta.setAttribute('content', 'initial-scale=1.0, minimum-scale=1.0, maximum-scale=3.0, user-scalable=yes');
                    }
                }
            })();
        """
            callMethod(script)
        }
    }

    fun open(opf: String, cfi: String?, mode: String? = null, theme: String? = null) {
        // A null cfi, mode or theme reaches the page as JavaScript null.
        callMethod("open(${toJsStringLiteral(opf)}, ${toJsNullableStringLiteral(cfi)}, ${toJsNullableStringLiteral(mode)}, ${toJsNullableStringLiteral(theme)});")
    }

    fun initTheme() {
        applyPageTheme()
    }

    private fun applyPageTheme() {
        val themeName = currentThemeName()
        // currentFont is assigned in init and setFontIndex, so the non-null assertion holds after
        // construction, and the index is kept within fonts.
        val fontFamily = fonts[currentFont.value!!].family
        val fontSizeValue = "${fontSize}rem"
        // Line height is the font size multiplied by the level. For example, 1.2 and 2.0 give
        // "1.2rem" and "2.4rem".
        val lineHeightValue = "${fontSize * lineSpaceLevel}rem"
        callMethod(
            """
            setPage(${toJsStringLiteral(themeName)}, ${toJsStringLiteral(fontFamily)}, ${toJsStringLiteral(fontSizeValue)}, ${toJsStringLiteral(lineHeightValue)});
            """
        )
    }

    fun prev() {
        // User navigation drops the preserved anchor so that the next reported location becomes
        // progress again.
        preservedRestoreAnchor = null
        callMethod("prev();")
    }

    fun next() {
        preservedRestoreAnchor = null
        callMethod("next();")
    }

    fun getToc() {
        callMethod("getToc();")
    }

    fun getCurrentPageContent() {
        callMethod("getCurrentPageContent();")
    }

    fun go(href: String) {
        preservedRestoreAnchor = null
        callMethod("go(${toJsStringLiteral(href)});")
    }

    fun goPercentage(percentage: Double) {
        preservedRestoreAnchor = null
        callMethod("goPercentage($percentage);")
    }

    fun toggleBookmark() {
        // pageIndex is captured before the asynchronous call, so location changes during the call
        // do not change which CFI is toggled.
        val capturedPageIndex = pageIndex

        // pageIndex is only set by locationChanged or a flush, so an early tap is logged to
        // Crashlytics with the book keys and ignored.
        if (capturedPageIndex == null) {
            Log.w("EpubWebViewerHook", "Cannot toggle bookmark: pageIndex is not initialized")
            FirebaseCrashlytics.getInstance().log("toggleBookmark() called before pageIndex initialized")
            FirebaseCrashlytics.getInstance().setCustomKey("book_id", bookId)
            FirebaseCrashlytics.getInstance().setCustomKey("seq_no", seqNo)
            return
        }

        // The result of toggle is posted as the new bookmark state, using the chapter and section
        // numbers from the page and the current chapter title or an empty string.
        callMethod("parseCfi(${toJsStringLiteral(capturedPageIndex)});", callback = {
            val code = JSONObject(it)
            this.isBookmarked.postValue(bookmarksManager.toggle(bookId, capturedPageIndex, code.getInt("chapter"), code.getInt("section"), this.chapter.value ?: ""))
        })
    }

    @Throws(Exception::class)
    fun getImageUrl(imageTapName: String): String {
        // When EpubReader has no URL for the name, the name itself is returned.
        return EpubReader(bookId, seqNo).getImageUrl(imageTapName) ?: imageTapName
    }

    fun markHighlight(cfiRange: String?) {
        if (cfiRange == null) {
            // With no range, the page's no-argument form is called.
            callMethod("highlight();")
        } else {
            callMethod("highlight(${toJsStringLiteral(cfiRange)});")
        }
    }

    fun markNote(cfiRange: String?) {
        if (cfiRange == null) {
            // As with highlights, a null range uses the page's no-argument form.
            callMethod("note();")
        } else {
            callMethod("note(${toJsStringLiteral(cfiRange)});")
        }
    }

    fun setTheme(theme: Theme) {
        // LiveData is set with value here, which Android allows only on the main thread. Image
        // blending is re-applied because its availability depends on the theme.
        settings.setThemeIndex(theme.code)
        currentTheme.value = theme.code
        initTheme()
        applyNativeImageBlendState()
    }

    fun textDecrease() {
        // Each step is 0.2 rem and is clamped by setFontSize.
        setFontSize(fontSize - FONT_SIZE_STEP)
    }

    fun textIncrease() {
        setFontSize(fontSize + FONT_SIZE_STEP)
    }

    fun setFontSize(value: Double) {
        // The value is clamped to the range 1.0 to 2.4. The tolerance check skips writes caused by
        // rounding noise. For example, increasing from 2.4 gives 2.6, which clamps back to 2.4 and
        // returns early.
        val normalized = value.coerceIn(FONT_SIZE_MIN, FONT_SIZE_MAX)
        if (abs(normalized - fontSize) < 0.0001) return
        fontSize = normalized
        settings.setTextSize(fontSize)
        currentFontSize.value = fontSize
        applyTypographyChange()
    }

    fun setLineSpaceLevel(value: Double) {
        // The clamp uses the first and last levels, 1.5 and 2.5. A value between two levels is
        // kept as given.
        val normalized = value.coerceIn(LINE_SPACE_LEVELS.first(), LINE_SPACE_LEVELS.last())
        if (abs(normalized - lineSpaceLevel) < 0.0001) return
        lineSpaceLevel = normalized
        settings.setLineSpaceLevel(lineSpaceLevel)
        currentLineSpaceLevel.value = lineSpaceLevel
        applyTypographyChange()
    }

    fun setLineSpaceLevelByIndex(index: Int) {
        val safeIndex = index.coerceIn(0, LINE_SPACE_LEVELS.lastIndex)
        setLineSpaceLevel(LINE_SPACE_LEVELS[safeIndex])
    }

    fun getLineSpaceLevelIndex(): Int {
        // This returns the nearest level, and ties keep the lower index because minByOrNull keeps
        // the first minimum. For example, 1.6 is 0.1 away from both 1.5 and 1.7 and gives 0.
        return LINE_SPACE_LEVELS.indices.minByOrNull { abs(LINE_SPACE_LEVELS[it] - lineSpaceLevel) } ?: 2
    }

    fun getFontSizeProgress(): Int {
        // This is the slider position. For example, 1.2 gives 1, and 2.4 gives 7, which equals
        // FONT_SIZE_PROGRESS_MAX.
        return Math.round((fontSize - FONT_SIZE_MIN) / FONT_SIZE_STEP).toInt()
    }

    fun setFontIndex(index: Int) {
        // An out-of-range index is clamped before it is stored, and the new family reaches the
        // page through setPage.
        val safeIndex = index.coerceIn(0, fonts.lastIndex)
        settings.setFontIndex(safeIndex)
        currentFont.value = safeIndex
        initTheme()
    }

    fun isNativeImageBlendAvailable(): Boolean {
        // Blending is offered for every theme except "light".
        return currentThemeName() != "light"
    }

    fun isNativeImageBlendEnabled(): Boolean {
        return enableNativeImageBlend
    }

    fun setNativeImageBlendEnabled(enabled: Boolean) {
        // The setting is stored first, then the page is updated.
        enableNativeImageBlend = enabled
        settings.setEnableNativeImageBlend(enabled)
        applyNativeImageBlendState()
    }

    private fun currentThemeName(): String {
        // A null theme value reads as 0, and the index is clamped.
        val index = (currentTheme.value ?: 0).coerceIn(0, themes.lastIndex)
        return themes[index]
    }

    @Throws(Exception::class)
    private fun resolveOpfPath(): String? {
        // This returns null when EpubReader finds no OPF. Otherwise it builds an HTTP path from
        // seqNo, bookId and the OPF location.
        return EpubReader(bookId, seqNo).getOpf()?.let {
            "http://127.0.0.1:6203/book/$seqNo/$bookId/$it"
        }
    }

    private fun applyTypographyChange() {
        // A reflowable book hands the change to the onTypographyChange handler and does not call
        // setPage here. Fixed or not-yet-known layouts just re-apply setPage.
        if (this::epubLayout.isInitialized && epubLayout == EpubLayout.Reflowable) {
            onTypographyChangeAction?.let { it() }
            return
        }

        initTheme()
    }

    private fun shouldEnableNativeImageBlendInWebView(): Boolean {
        // This needs both the user's setting and a theme where blending is available.
        return enableNativeImageBlend && isNativeImageBlendAvailable()
    }

    private fun applyNativeImageBlendState() {
        val enableFlag = if (shouldEnableNativeImageBlendInWebView()) "true" else "false"
        // Each page function is called only if the page defines it. Enabling re-blends the visible
        // frames, and disabling restores the raw images.
        callMethod(
            """
            window.enableNativeImageBlend = $enableFlag;
            if (window.enableNativeImageBlend) {
                if (window.bumpNativeImageBlendThemeVersion) { window.bumpNativeImageBlendThemeVersion(); }
                if (window.refreshNativeImageBlendForVisibleFrames) { window.refreshNativeImageBlendForVisibleFrames(); }
            } else {
                if (window.refreshNativeImageRawForVisibleFrames) { window.refreshNativeImageRawForVisibleFrames(); }
            }
            """
        )
    }

    @Throws(InterruptedException::class)
    fun countMinutes(minutes: Int) {
        // The minute count is forwarded to FootprintsManager for this book.
        this.footprintsManager.updateMinutes(this.bookId, minutes)
    }

    fun fetchBookmarkData() {
        // This loads synchronously from BookmarksManager and must be called again to see later
        // toggles.
        this.BookmarkData = this.bookmarksManager.getBookmarks(bookId)
    }

    fun search(keyword: String) {
        // The flags are posted before the script, so observers see searching before
        // gotSearchResult flips it back.
        this.searching.postValue(true)
        this.searched.postValue(false)
        callMethod("search(${toJsStringLiteral(keyword)});")
    }

    private var enableNativeImageBlend: Boolean = false
    var TocData: ArrayList<TocItemModel> = ArrayList()
    var BookmarkData: List<Bookmarks> = listOf()
    var SearchData: List<ContentSearchResultItemModel> = listOf()
    /**
     * This default and the one below are replaced in init by stored settings.
     */
    private var fontSize: Double = 1.2
    private var lineSpaceLevel: Double = 2.0

    /**
     * isReadingCompatibilityModeEnabled creates its own Settings on each call and does not use
     * this instance.
     */
    private val settings = Settings()
    private val footprintsManager: FootprintsManager = FootprintsManager.getInstance()
    private val bookmarksManager: BookmarksManager = BookmarksManager.getInstance()

    /**
     * Indexes into this array are what Settings stores and what currentFont holds.
     */
    val fonts = arrayOf(
        FontModel(name = "宋體", family = "NotoSerifTC"),
        FontModel(name = "黑體", family = "NotoSansTC"),
    )
    /**
     * Theme.code is used as an index here through currentTheme, so this order must match the
     * codes. The names are sent to the page.
     */
    private val themes = arrayOf("light", "yellowing", "gray", "dark")
    /**
     * Page callbacks update these fields with postValue, while settings setters assign value
     * directly.
     */
    var percentage = MutableLiveData<Double>()
    var chapter = MutableLiveData<String>()
    var chapterHref = MutableLiveData<String>()
    var isBookmarked = MutableLiveData<Boolean>()
    var isViewerLoading = MutableLiveData<Boolean>()
    var isInitialRestoreInProgress = MutableLiveData<Boolean>()
    var displayedPage = MutableLiveData<Int>()
    var displayedTotal = MutableLiveData<Int>()
    var searching = MutableLiveData<Boolean>()
    var searched = MutableLiveData<Boolean>()
    var currentFont = MutableLiveData<Int>()
    var currentFontSize = MutableLiveData<Double>()
    var currentLineSpaceLevel = MutableLiveData<Double>()
    var currentTheme = MutableLiveData<Int>()
    var lastLinkTapAt = MutableLiveData<Long>()
    val isImageTap: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * This mirrors isViewerLoading synchronously, because postValue applies later and
     * locationChanged needs the state at once.
     */
    private var viewerLoading: Boolean = false

    /**
     * JSONObject.quote produces a double-quoted, escaped string that is also a valid JavaScript
     * string literal.
     */
    private fun toJsStringLiteral(value: String): String = JSONObject.quote(value)

    private fun toJsNullableStringLiteral(value: String?): String =
        value?.let(::toJsStringLiteral) ?: "null"

    private fun shouldPersistProgressCfi(cfi: String, source: String): Boolean {
        // Layouts that are not reflowable drop any pending target and always allow saving.
        if (!shouldUseRestoreGate()) {
            pendingOpenTargetCfi = null
            pendingLoadingCompletion = false
            return true
        }

        val pending = pendingOpenTargetCfi?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
            ?: return true
        // Matching is exact string equality. For example, with pending "X", a report of "Y" is
        // refused, while a report of "X" clears the target, ends any deferred loading and returns
        // true.
        if (cfi != pending) {
            traceInfo("$source SKIP_UNTIL_TARGET_REACHED bookId=$bookId pendingTarget=$pending current=$cfi")
            return false
        }

        traceInfo("$source TARGET_REACHED bookId=$bookId cfi=$cfi")
        pendingOpenTargetCfi = null
        if (pendingLoadingCompletion) {
            pendingLoadingCompletion = false
            viewerLoading = false
            isViewerLoading.postValue(false)
            traceInfo("$source COMPLETE_DEFERRED_LOADING bookId=$bookId cfi=$cfi")
        }
        return true
    }

    private fun shouldUseRestoreGate(): Boolean {
        return this::epubLayout.isInitialized && epubLayout == EpubLayout.Reflowable
    }

    private fun sanitizeImageHref(value: String?): String {
        if (value.isNullOrBlank()) return ""
        // For example, "img/a.png?v=2#f" becomes "img/a.png?v=2" after the fragment is cut, then
        // "img/a.png".
        return value.substringBefore('#').substringBefore('?')
    }

    private fun traceInfo(message: String) {
        // Android debug info logging disabled.
    }

    private fun isReadingCompatibilityModeEnabled(): Boolean {
        // This reads a new Settings on every call, and readyToUse calls it twice.
        return Settings().getEpubReadingCompatibilityMode()
    }

    private fun typographyTrace(message: String) {
        // Android typography debug logging disabled.
    }

    private fun callMethod(javascript: String) {
        // evaluateJavascript must run on the WebView's thread, so the call is posted there.
        // trimIndent removes the indentation of the raw strings, and the result is discarded.
        webView.post {
            webView.evaluateJavascript(javascript.trimIndent()) { }
        }
    }

    private fun callMethod(javascript: String, callback: (String) -> Unit) {
        webView.post {
            // The callback runs on the WebView's thread with the JSON-encoded result, which is
            // "null" when the script returns nothing.
            webView.evaluateJavascript(javascript.trimIndent()) {
                callback(it)
            }
        }
    }

    companion object {
        private const val TRACE_TAG = "EpubFootprintTrace"
        private const val TYPOGRAPHY_TRACE_TAG = "EpubTypographyTrace"
        const val FONT_SIZE_MIN = 1.0
        const val FONT_SIZE_MAX = 2.4
        const val FONT_SIZE_STEP = 0.2
        /**
         * The result is (2.4 - 1.0) / 0.2, rounded to 7. Rounding absorbs floating-point error in
         * the division.
         */
        val FONT_SIZE_PROGRESS_MAX = Math.round(((FONT_SIZE_MAX - FONT_SIZE_MIN) / FONT_SIZE_STEP)).toInt()
        val LINE_SPACE_LEVELS = doubleArrayOf(1.5, 1.7, 2.0, 2.3, 2.5)
    }

    /**
     * This block is declared last, so it runs after all the property initializers above. It clamps
     * the stored font and theme indices and writes them back so that Settings holds valid values,
     * but the line spacing is read without clamping. It assigns value, so the hook must be
     * constructed on the main thread.
     */
    init {
        val savedFontIndex = settings.getFontIndex().coerceIn(0, fonts.lastIndex)
        val savedThemeIndex = settings.getThemeIndex().coerceIn(0, themes.lastIndex)

        currentFont.value = savedFontIndex
        settings.setFontIndex(savedFontIndex)
        currentTheme.value = savedThemeIndex
        settings.setThemeIndex(savedThemeIndex)
        fontSize = settings.getTextSize().coerceIn(FONT_SIZE_MIN, FONT_SIZE_MAX)
        lineSpaceLevel = settings.getLineSpaceLevel()
        enableNativeImageBlend = settings.getEnableNativeImageBlend()
        currentFontSize.value = fontSize
        currentLineSpaceLevel.value = lineSpaceLevel
        isImageTap.postValue(false)
        searching.postValue(false)
        searched.postValue(false)
        lastLinkTapAt.postValue(0L)
        isViewerLoading.postValue(false)
        isInitialRestoreInProgress.postValue(false)
    }
}
