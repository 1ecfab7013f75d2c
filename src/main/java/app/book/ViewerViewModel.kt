/*
 * Holds a book viewer's state. It decrypts page images into bitmaps, joins two pages into one
 * spread when not in portrait, and plays per-page audio with MediaPlayer. Every navigation method
 * goes through runPageTask. That method ignores calls made before the book is initialized, numbers
 * each request and runs only the newest one on a one-at-a-time IO dispatcher. loadPage then
 * publishes the result on the main thread. playingPage and playingCode record which page's audio
 * the live player holds, so playAudio and preloadAudio can reuse it instead of rebuilding it.
 */
package app.book

import android.app.Application
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.announcement.ActionDispatcher
import app.sync.BookmarkManager
import app.sync.FootprintUtil
import app.sync.Layout
import app.sync.CardItemData
import app.image.BitmapDownsampler
import kotlinx.coroutines.withContext
import tw.zallevia.voler.cores.Security
import tw.zallevia.voler.models.AudioModel
import app.sync.RequestSigner
import app.sync.AppPaths
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.PageDirection

class PdfViewerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws ClassCastException if the Application is not a
     * TaiwanCloudLibraryApplication.
     */
    val appContext = (application as TaiwanCloudLibraryApplication).applicationContext
    val context get() = appContext

    lateinit var bookId: String

    /**
     * This key is passed to Security.decryptFile and RequestSigner.encryptPage, and page and audio
     * work is refused while it is null. It is volatile because runPageTask reads it on the
     * caller's thread, while readPageBytes reads it on the fetch dispatcher.
     */
    @Volatile
    var bookBytes: ByteArray? = null

    val pageLive by lazy { MutableLiveData<Int>() }

    val lengthLive by lazy { MutableLiveData<Int>() }

    val pageBitmapLive by lazy { MutableLiveData<Bitmap>() }
    val bookmarkLive by lazy { MutableLiveData<Boolean>() }
    val audioMapLive by lazy { MutableLiveData<Map<Int, Boolean>>() }


    /**
     * loadPage reads this value as the total page count, which it uses for clamping and for the
     * first and last single pages, and pageCount returns it. A value of 0 or less turns clamping
     * off.
     */
    var currentPage: Int = 0
    // 目錄（TelsaRen 的 toc）
    var pages: List<Map<String, Any?>> = emptyList()
    var audios: List<AudioModel> = emptyList()
    val audioModels get() = audios
    val pageCount get() = currentPage
    val hasAudio get() = pageLoaded
    var isPortrait = true
    var startTimestamp: Long = -1L
    var playFrom = -1
    var playTo = -1
    var lastFetchedPage = -1
    var lastPreloadedPage = -1

    var pageLoaded = false
    var seqNo: Long = 0L
    var lastPageTime: Long = -1L


    /**
     * loadPage replaces this, together with lastFetchedPage, each time a page actually renders.
     */
    var pagedLayout: Layout? = null

    // 翻頁方向
    var pageDirection = PageDirection.RightToLeft

    @Volatile
    var canFetch = true

    // 書籍資料是否已初始化完成
    @Volatile
    var isInitialized = false

    // 序列化 fetchPage requests：limitedParallelism(1) 確保同一時間只有一個 page fetch 執行
    private val fetchDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Holds the generation number of the newest page request; each queued task compares its own
     * number against it before starting.
     */
    private val fetchCounter = AtomicInteger(0)

    // 與目前頁碼一起決定要播放的音訊
    val currentAudioIdLive by lazy { MutableLiveData<Int>() }

    val playingLive by lazy { MutableLiveData<Boolean>() }
    val durationLive by lazy { MutableLiveData<Int>() }
    val positionLive by lazy { MutableLiveData<Int>() }

    // 自動播放（audio_auto_play）
    val currentPageLive by lazy(PageNavigator(this, 3) as () -> MutableLiveData<Boolean>)
    val isAudioPlaying get() = playingLive

    val bookmarkManager = BookmarkManager.getInstance()
    val bookmarkRepo get() = bookmarkManager
    val footprintUtil = FootprintUtil.getInstance()

    /**
     * Only one player is kept. Every path that builds a new one stops and releases the previous
     * one first.
     */
    var mediaPlayer: MediaPlayer? = null

    // 目前正在播放的頁碼與 code，用來判斷是否需要重新解密
    var playingPage: Int = -1
    var playingCode: Int = -1

    /**
     * The handler uses the main looper, so both runnables below may call setValue on LiveData.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * playAudio posts this with a 2 s delay when a page has no audio. It is removed before each
     * new playback so that a stale reset cannot clear playingLive.
     */
    private val resetPlayingRunnable = Runnable { playingLive.setValue(false) }

    /**
     * Publishes the position in whole seconds, e.g. 12 750 ms becomes 12, every 500 ms. It stops
     * rescheduling itself once the player is paused, finished or null.
     */
    private val updateRunnable = object : Runnable {
        override fun run() {
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    positionLive.setValue(player.currentPosition / 1000)
                    handler.postDelayed(this, 500)
                }
            }
        }
    }

    /**
     * Stops the position polling, then stops and releases the player; a stop error is only logged,
     * so release still runs. It also resets the playing page and code so that no later call treats
     * the released player as reusable.
     */
    override fun onCleared() {
        cancelPendingUpdates()
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            Log.e("PdfViewerViewModel", "onCleared: error stopping mediaPlayer: ${e.message}")
        }
        mediaPlayer?.release()
        mediaPlayer = null
        playingPage = -1
        playingCode = -1
    }

    val speedLive by lazy(PageNavigator(this, 4) as () -> MutableLiveData<Float>)

    /**
     * Goes forward in left-to-right books and back in right-to-left books; turnPageRightToLeft is
     * the mirror of this.
     */
    fun turnPageLeftToRight() {
        if (pageDirection == PageDirection.LeftToRight) {
            nextPage()
        } else {
            previousPage()
        }
    }

    fun turnPageRightToLeft() {
        if (pageDirection == PageDirection.RightToLeft) {
            nextPage()
        } else {
            previousPage()
        }
    }

    /**
     * In a right-to-left book, the page to the left is the next page.
     */
    fun pageLeft() = turnPageRightToLeft()

    fun pageRight() = turnPageLeftToRight()

    fun nextPage() = runPageTask("goNextPage", PageNavigator(this, 0))

    fun previousPage() = runPageTask("goPreviousPage", PageNavigator(this, 2))

    /**
     * A jump to a page goes through the same queue as the other navigation calls, so a later tap
     * replaces it if it has not started yet.
     */
    fun goToPage(page: Int) = fetchPage2(page)

    fun postCommand(label: String, fetch: () -> Any?) = runPageTask(label, fetch)

    /**
     * Runs the page lookup and loadPage off the main thread, one task at a time. The caller's
     * fetch returns the target page number.
     */
    fun runPageTask(label: String, fetch: () -> Any?) {
        // 書籍尚未初始化時只記錄到 Crashlytics 並忽略
        if (!isInitialized || bookBytes == null) {
            FirebaseCrashlytics.getInstance().apply {
                log("fetchPage called before initialization: $label")
                setCustomKey("book_id", if (::bookId.isInitialized) bookId else "not_initialized")
                setCustomKey("is_initialized", isInitialized)
                setCustomKey("book_key_null", bookBytes == null)
            }
            android.util.Log.w("PdfViewerViewModel", "$label called before book is initialized, ignoring")
            return
        }
        // Suppose taps make requests 1, 2 and 3 while an earlier load is still running. When task
        // 2 starts, the counter reads 3, so it returns, and only task 3 loads. A task that has
        // already passed the check still runs to the end.
        val myGen = fetchCounter.incrementAndGet()
        viewModelScope.launch(fetchDispatcher) {
            if (fetchCounter.get() != myGen) return@launch
            // A null result from fetch ends the task without loading anything.
            val page = (fetch() as Int?) ?: return@launch
            loadPage(page)
        }
    }

    /**
     * Plays the audio for the shown page and the current audio code, reusing the prepared player
     * when both still match.
     */
    fun playAudio() {
        // 防止在書籍未初始化時用空的 bookBytes 做解密
        if (!isInitialized || bookBytes == null) {
            android.util.Log.w("PdfViewerViewModel", "playAudio called before book is initialized")
            return
        }

        val currentPage = pageLive.value ?: run {
            android.util.Log.w("PdfViewerViewModel", "playAudio called before any page was displayed")
            return
        }
        // Nothing happens until an audio code has been chosen.
        val currentCode = currentAudioIdLive.value ?: return

        // 相同 page 與 code 但 mediaPlayer 已被釋放（null）時也需要重新建立
        if (mediaPlayer != null && playingPage == currentPage && playingCode == currentCode) {
            mediaPlayer?.setOnCompletionListener {
                handler.removeCallbacks(updateRunnable)
                playingLive.setValue(false)
            }
            mediaPlayer?.start()
            // The saved speed is applied after start; it defaults to 1.0 when none is set.
            setPlaybackSpeed(speedLive.value ?: 1.0f)
            handler.removeCallbacks(resetPlayingRunnable)
            handler.removeCallbacks(updateRunnable)
            handler.post(updateRunnable)
            playingLive.setValue(true)
            // Duration is given in seconds, e.g. 65 400 ms becomes 65.
            durationLive.setValue(mediaPlayer!!.duration / 1000)
            return
        }

        // Stops polling and clears any pending reset, then zeroes position and duration before the
        // new source loads.
        cancelPendingUpdates()
        handler.removeCallbacks(resetPlayingRunnable)

        positionLive.value = 0
        durationLive.value = 0

        // A null path means this page and code have no audio file, which is handled by the else
        // branch.
        val audioPath = RequestSigner.lookupAudio(currentCode, currentPage, bookId)
        if (audioPath != null) {
            // The audio file is transformed with bookBytes and written to a fresh temp file, which
            // MediaPlayer reads through its file descriptor.
            val encrypted = RequestSigner.encryptPage(File(audioPath), bookBytes!!)
            val tmpFile = RequestSigner.tempFile()
            val output = FileOutputStream(tmpFile)
            output.write(encrypted)
            output.close()
            val pfd = tmpFile.inputStream()
            // The old player is stopped and released before a new one is made, so only one player
            // exists.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            val player = MediaPlayer()
            try {
                player.apply {
                    setOnCompletionListener {
                        handler.removeCallbacks(updateRunnable)
                        playingLive.setValue(false)
                    }
                    pfd.use { setDataSource(it.fd) }
                    // prepare runs synchronously. If it or setDataSource throws, the new player is
                    // released and all playing state is cleared, so the next call rebuilds it.
                    prepare()
                }
            } catch (e: Exception) {
                Log.e("PdfViewerViewModel", "playAudio failed for page=$currentPage code=$currentCode: ${e.message}")
                player.release()
                mediaPlayer = null
                playingPage = -1
                playingCode = -1
                playingLive.setValue(false)
                return
            }
            // The page, code and player are recorded only after a successful prepare, which lets
            // the reuse check match just a working player.
            playingPage = currentPage
            playingCode = currentCode
            mediaPlayer = player
            durationLive.value = player.duration / 1000
            player.start()
            setPlaybackSpeed(speedLive.value ?: 1.0f)
            handler.removeCallbacks(updateRunnable)
            handler.post(updateRunnable)
            playingLive.setValue(true)
        } else {
            // With no audio, any old player is dropped, so the next call for another page starts
            // clean.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            playingPage = -1
            playingCode = -1

            // If currentPageLive is true, playingLive reads true for 2 s and then resets;
            // otherwise it is set to false at once.
            if (currentPageLive.value == true) {
                playingLive.setValue(true)
                handler.postDelayed(resetPlayingRunnable, 2000)
            } else {
                playingLive.setValue(false)
            }
        }
    }

    /**
     * Prepares a page's audio without starting it, so duration and position are ready before
     * playback. The player is then left for playAudio to reuse.
     */
    fun preloadAudio(page: Int, code: Int) {
        if (!isInitialized || bookBytes == null) {
            return
        }
        // 已經是當前需要的音頻，且 mediaPlayer 存活，無需重新準備
        if (playingPage == page && playingCode == code && mediaPlayer != null) {
            durationLive.setValue(mediaPlayer!!.duration / 1000)
            positionLive.value = 0
            return
        }

        cancelPendingUpdates()

        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            Log.e("PdfViewerViewModel", "preloadAudio stop: ${e.message}")
        }
        mediaPlayer?.release()
        mediaPlayer = null

        // When no audio file exists, the old player has already been released, while playingPage
        // and playingCode keep their earlier values.
        val audioPath = RequestSigner.lookupAudio(code, page, bookId)
        if (audioPath != null) {
            try {
                val encrypted = RequestSigner.encryptPage(File(audioPath), bookBytes!!)
                val tmpFile = RequestSigner.tempFile()
                FileOutputStream(tmpFile).use { it.write(encrypted) }
                val player = MediaPlayer().apply {
                    tmpFile.inputStream().use { setDataSource(it.fd) }
                    prepare()
                }

                playingPage = page
                playingCode = code
                mediaPlayer = player
                durationLive.setValue(player.duration / 1000)
                positionLive.value = 0
            } catch (e: Exception) {
                Log.e("PdfViewerViewModel", "preloadAudio failed for page=$page code=$code: ${e.message}")
                // On failure, mediaPlayer is already null from the release above. Resetting the
                // page and code makes playAudio rebuild the player.
                playingPage = -1
                playingCode = -1
                durationLive.setValue(0)
                positionLive.value = 0
            }
        }
    }

    /**
     * The position is in seconds: MediaPlayer gets milliseconds, so 30 becomes 30 000, while
     * positionLive keeps 30.
     */
    fun seekTo(position: Int) {
        mediaPlayer?.seekTo(position * 1000)
        positionLive.value = position
    }

    fun cancelPendingUpdates() {
        handler.removeCallbacks(updateRunnable)
    }

    /**
     * Pitch stays at 1 so faster speech keeps its tone. With no player this does nothing, and a
     * failure is logged and ignored.
     */
    fun setPlaybackSpeed(speed: Float) {
        mediaPlayer?.let { player ->
            try {
                player.playbackParams = PlaybackParams().setSpeed(speed).setPitch(1f)
            } catch (e: Exception) {
                Log.e("PdfViewerViewModel", "applyPlaybackSpeedToPlayer failed: ${e.message}")
            }
        }
    }

    /**
     * Queues a fixed page number; a newer request made before this one starts replaces it.
     */
    fun fetchPage2(currentPage: Int) {
        runPageTask("fetchPage($currentPage)") { currentPage }
    }

    /** Replays the current page's audio from the start (after a page or language change). */
    fun replay() {
        seekTo(0)
        playAudio()
    }

    /** Whether each page is wider than tall, filled by ActionDispatcher kind 17. */
    val landscapeCache = HashMap<Int, Boolean>()

    /** The decrypted image of page [page], or null when its file is missing. */
    fun readPageBytes(page: Int): ByteArray? =
        AppPaths.booksDir?.let { File(it, "$bookId/P${page.toString().padStart(4, '0')}.jpg") }
            ?.takeIf { it.exists() }
            ?.let { Security.decryptFile(it, bookBytes!!) }

    /**
     * Decrypts the page (portrait, cover or back cover) or the two-page spread holding it and
     * publishes it through updatePageCoroutine on the main thread.
     */
    private suspend fun loadPage(page: Int) {
        val count = currentPage
        // The page is clamped to the range 1..count, e.g. with count 10, page 12 becomes 10 and
        // page 0 becomes 1.
        val n = if (count > 0) page.coerceIn(1, count) else page
        val isLandscape = ActionDispatcher(17, this, this)
        // In portrait, or for the first or last page, the page is shown alone. Otherwise it pairs
        // from an even page: with count 10, page 5 gives [4, 5] and page 9 gives [8, 9]. Pages
        // above count are dropped.
        val spread = if (isPortrait || n == 1 || n == count) listOf(n)
            else (n - n % 2).let { listOf(it, it + 1).filter { p -> p <= count } }
                // A landscape page is a spread by itself, so it is shown alone.
                .let { pages -> if (pages.any { isLandscape(it) == true }) listOf(n) else pages }
        // Pages whose file is missing drop out, so a two-page spread may render as one bitmap.
        val bitmaps = spread.mapNotNull { p ->
            readPageBytes(p)
                ?.let { BitmapDownsampler.decodeSampled(it, null, PageDecodeReporter(this, p), PageDecodeReporter(p, this), 0) }
        }
        // If no page could be read, nothing is published and pagedLayout stays as it was.
        if (bitmaps.isEmpty()) return
        val bitmap = if (bitmaps.size == 1) bitmaps[0] else {
            // 右翻書的第一頁在右邊
            val (left, right) = if (pageDirection == PageDirection.RightToLeft) bitmaps[1] to bitmaps[0] else bitmaps[0] to bitmaps[1]
            // Sizes add side by side: 800×1200 and 800×1180 give a 1600×1200 bitmap. The right
            // page starts at x = left width.
            Bitmap.createBitmap(left.width + right.width, maxOf(left.height, right.height), Bitmap.Config.ARGB_8888).also {
                val canvas = android.graphics.Canvas(it)
                canvas.drawBitmap(left, 0f, 0f, null)
                canvas.drawBitmap(right, left.width.toFloat(), 0f, null)
            }
        }
        // The layout lists every page in the spread, one card each, even if one of the bitmaps
        // failed to decode.
        val layout = Layout(n, spread.map { listOf(CardItemData(it)) })
        pagedLayout = layout
        lastFetchedPage = n
        // Publishing switches to the main thread because updatePageCoroutine receives the bitmap
        // and layout there.
        withContext(Dispatchers.Main) { updatePageCoroutine(this@PdfViewerViewModel, layout, bitmap) }
    }

}
