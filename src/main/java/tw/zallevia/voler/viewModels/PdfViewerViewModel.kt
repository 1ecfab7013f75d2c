/*
 * Keeps the state of a viewer for encrypted page-image books: it decrypts per-page JPEG files with
 * a book key, publishes the page as a Bitmap, and plays per-page narration audio. open() loads the
 * book profile, derives the key from the bookshelf record, marks the model initialized and then
 * calls fetchPage, which every page turn, orientation change and auto-play step also goes through.
 * After each page is published, fetchPage checks which audio tracks exist for that page and
 * preloads one into a single shared MediaPlayer. playAudio reuses that player when it matches the
 * current page and track; otherwise it builds a new one. A main-looper timer then publishes the
 * playback position each second until paused, released or cleared.
 */
package tw.zallevia.voler.viewModels

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.BookmarksManager
import tw.zallevia.voler.cores.FileManager
import tw.zallevia.voler.cores.FootprintsManager
import tw.zallevia.voler.cores.Security
import tw.zallevia.voler.cores.UserActivityManager
import tw.zallevia.voler.cores.decodeHex
import tw.zallevia.voler.enums.PageDirection
import tw.zallevia.voler.models.AudioModel
import tw.zallevia.voler.repositories.TelsaRenRepository

/**
 * All observable state is MutableLiveData written with postValue, so observers see updates
 * asynchronously and reads of .value inside this class may still return the previous value for a
 * moment.
 */
class PdfViewerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The page last requested from fetchPage; in landscape this can be either page of a spread,
     * since the page number passed in is posted as is.
     */
    val currentPage: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }
    val pageImage: MutableLiveData<Bitmap> by lazy {
        MutableLiveData()
    }
    val isBookmarked: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val isPlaying: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val currentAudioCode: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }
    val audioDuration: MutableLiveData<Int> by lazy { MutableLiveData(0) }
    val audioCurrentTime: MutableLiveData<Int> by lazy { MutableLiveData(0) }
    /**
     * The lazy initializers read SharedPreferences on first access, so auto-play and speed start
     * from what toggleAutoPlay and setPlaybackSpeed last saved.
     */
    val audioAutoPlay: MutableLiveData<Boolean> by lazy { MutableLiveData(loadAutoPlaySetting()) }
    val audioPlaybackSpeed: MutableLiveData<Float> by lazy { MutableLiveData(loadPlaybackSpeedSetting()) }
    /**
     * Maps each audio code to whether a file exists for the current page; rebuilt by
     * checkPageHasAudio on every page load and read by changeAudio.
     */
    val pageAudioAvailability: MutableLiveData<Map<Int, Boolean>> by lazy { MutableLiveData(emptyMap()) }
    /**
     * Stays RightToLeft until the book profile loads in open(); it controls both the flip
     * direction and the side each page takes in a merged spread.
     */
    var pageDirection: PageDirection = PageDirection.RightToLeft
    /**
     * Upper bound for flipping and for whether a spread gets a right page; zero until the profile
     * loads.
     */
    var pageCount: Int = 0
    var toc: List<Map<String, Any?>> = emptyList()
    var audios: List<AudioModel> = emptyList()
    var hasAudio: Boolean = false
    /**
     * Changed only through changeOrientation; portrait shows one page, landscape shows a two-page
     * spread.
     */
    var isPortrait: Boolean = true

    private val context: Context = getApplication<TaiwanCloudLibraryApplication>().applicationContext
    private lateinit var bookId: String
    /**
     * Used to look up the bookshelf record that holds the stored key, and to attribute reading
     * seconds in countSeconds.
     */
    private var seqNo: Long = 0
    /**
     * Raw key bytes for every page and audio decryption; null until open() succeeds, and
     * fetchPage, playAudio and preloadAudioForPage refuse to work without it.
     */
    private var bookKey: ByteArray? = null
    /**
     * Set true only after the key is derived, and reset to false if anything inside the key block
     * throws, including the first fetchPage.
     */
    private var isInitialized: Boolean = false
    /**
     * -1 until open() stores the caller's timestamp; passed through unchanged to
     * UserActivityManager.
     */
    private var startTimestamp: Long = -1L // for counting reading seconds
    private val footprintsManager = FootprintsManager.getInstance()
    private val bookmarksManager = BookmarksManager.getInstance()
    private var mediaPlayer: MediaPlayer? = null
    // Cache tracking - optimize audio preloading
    private var loadedAudioPage: Int = -1
    /**
     * Together with loadedAudioPage, a value of -1 means no prepared player matches any page;
     * every path that releases the player resets both markers.
     */
    private var loadedAudioCode: Int = -1
    
    // Audio playback position timer
    private val audioTimerHandler = Handler(Looper.getMainLooper())
    private val autoAdvanceHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself every 1000 ms, so it keeps running until removeCallbacks is called; the
     * position is posted in whole seconds (e.g. 12,345 ms becomes 12).
     */
    private val audioTimerRunnable = object : Runnable {
        override fun run() {
            mediaPlayer?.let { player ->
                audioCurrentTime.postValue(player.currentPosition / 1000)
            }
            audioTimerHandler.postDelayed(this, 1000)
        }
    }
    
    private fun startAudioTimer() {
        // Removing first ensures a second start never leaves two copies of the runnable looping
        // and posting twice per second.
        audioTimerHandler.removeCallbacks(audioTimerRunnable)
        audioTimerHandler.post(audioTimerRunnable)
    }
    
    private fun stopAudioTimer() {
        audioTimerHandler.removeCallbacks(audioTimerRunnable)
    }

    /**
     * Nothing visible happens when the profile is null, the application instance is missing or the
     * bookshelf row has no key; isInitialized then stays false and later page requests are
     * ignored.
     */
    fun open(seqNo: Long, bookId: String, startTimestamp: Long) {
        this.seqNo = seqNo
        this.bookId = bookId
        this.startTimestamp = startTimestamp // for counting reading seconds
        TelsaRenRepository(bookId).getData { data ->
            if (data != null) {
                pageDirection = data.pageDirection
                pageCount = data.pageCount
                toc = data.toc
                audios = data.audios
                // Only books with at least one track select a default code (the first track) and
                // an initial paused state.
                hasAudio = data.audios.isNotEmpty()
                if (hasAudio) {
                    currentAudioCode.postValue(audios.first().code)
                    isPlaying.postValue(false)
                }

                TaiwanCloudLibraryApplication.instance?.let { app ->
                    val bookshelf = app.mainDatabase.bookshelfDao().get(seqNo)
                    bookshelf?.key?.let {
                        try {
                            // The key comes from the book's done file combined with the stored
                            // bookshelf key, is converted and decrypted, and the resulting ASCII
                            // hex text is turned into raw bytes by decodeHex.
                            val keyStoreObject = Security.KeyStoreObject(
                                FileManager.readDoneFile(bookId = bookId),
                                it,
                            )
                            this.bookKey = Security.convertKey(
                                bookId = bookId,
                                keyStoreObject = keyStoreObject,
                            ).let { bookKey ->
                                decodeHex(Security.decryptBookKey(bookId, bookKey).toString(Charsets.US_ASCII))
                            }
                            // Must be set before fetchPage, because fetchPage returns early while
                            // isInitialized is false.
                            isInitialized = true

                            // The saved position is the page-number string written by keepCfi; an
                            // empty string means the book was never read and starts at page 1. A
                            // non-numeric value makes toInt throw, which lands in the catch below.
                            val lastPosition = footprintsManager.getLastPosition(bookId)
                            if (lastPosition.isEmpty()) {
                                fetchPage(1)
                            } else {
                                fetchPage(lastPosition.toInt())
                            }
                        } catch (e: Exception) {
                            // Log decryption failure but don't crash
                            val crashlytics = FirebaseCrashlytics.getInstance()
                            // The custom keys identify the book, bookshelf row and account so the
                            // recorded exception can be traced to its source.
                            crashlytics.setCustomKey("error_type", "pdf_viewer_decrypt_book_key_failed")
                            crashlytics.setCustomKey("book_id", bookId)
                            crashlytics.setCustomKey("seq_no", seqNo)
                            crashlytics.setCustomKey("account_id", app.accountState.userIdLive.value ?: "null")
                            crashlytics.log("PdfViewerViewModel.open() decrypt book key failed: ${e.message}")
                            crashlytics.recordException(e)
                            
                            // Show error to user on main thread
                            android.os.Handler(android.os.Looper.getMainLooper()).post {
                                // Shows a long toast telling the user the book could not be
                                // decrypted and should be downloaded again.
                                Toast.makeText(
                                    getApplication(),
                                    "無法開啟書籍：解密失敗。請嘗試重新下載此書。",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            // Reset so the fetchPage and audio guards keep rejecting calls with a
                            // failed key.
                            isInitialized = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads and publishes one page or a landscape spread; on a missing file or an undecodable
     * image it returns before any LiveData is posted, so currentPage still holds the previous
     * page.
     */
    fun fetchPage(pageNo: Int) {
        // Guard against premature calls before initialization is complete
        if (!isInitialized || bookKey == null) {
            // Only a breadcrumb and custom keys are recorded here, no exception, and the request
            // is dropped rather than queued.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("fetchPage called before initialization")
            // The lateinit check avoids an UninitializedPropertyAccessException when this runs
            // before open() has stored the id.
            crashlytics.setCustomKey("book_id", if (::bookId.isInitialized) bookId else "not_initialized")
            crashlytics.setCustomKey("page_no", pageNo)
            crashlytics.setCustomKey("is_initialized", isInitialized)
            crashlytics.setCustomKey("book_key_null", bookKey == null)
            Log.w(TAG, "fetchPage called before book is initialized, ignoring request for page $pageNo")
            return
        }
        
        // Page files sit under the app's external "Books" directory in a folder named after
        // bookId.
        val externalFilesDir = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir("Books")!!

        // Page 1 is always shown alone, even in landscape, so the cover never pairs with another
        // page.
        val bitmap = if (isPortrait || pageNo == 1) {
            // Page numbers are zero-padded to four digits, e.g. page 7 reads P0007.jpg.
            val pageFilePath = "${externalFilesDir.path}/$bookId/P${pageNo.toString().padStart(4, '0')}.jpg"
            val pageFile = File(pageFilePath)
            if (!pageFile.exists()) {
                handleMissingFile(pageFile, pageNo)
                return
            }
            val buffer = Security.decryptFile(pageFile, bookKey!!)
            safeDecodeBitmap(buffer, pageNo)
                ?: run {
                    // Reached when safeDecodeBitmap returns null, either after an OutOfMemoryError
                    // or because the bytes did not decode.
                    Toast.makeText(context, "無法載入頁面，圖片過大", Toast.LENGTH_SHORT).show()
                    return
                }
        } else {
            // Maps any page to the even page that starts its spread: page 2 or 3 gives 2, page 4
            // or 5 gives 4 (for 5, ceil(4/2.0)=2, then (2+1-1)*2=4). max(1, …) keeps the result at
            // least 1.
            var leftPageNo = max(1, ((ceil((pageNo - 1) / 2.0) + 1).toInt() - 1) * 2)
            val leftPageFilePath = "${externalFilesDir.path}/$bookId/P${leftPageNo.toString().padStart(4, '0')}.jpg"
            val leftPageFile = File(leftPageFilePath)
            if (!leftPageFile.exists()) {
                handleMissingFile(leftPageFile, pageNo)
                return
            }
            val leftPageBuffer = Security.decryptFile(leftPageFile, bookKey!!)
            var leftBitmap = safeDecodeBitmap(leftPageBuffer, leftPageNo)
                ?: run {
                    Toast.makeText(context, "無法載入頁面，圖片過大", Toast.LENGTH_SHORT).show()
                    return
                }

            // The right page is added only when one exists: with pageCount 10, page 10 is shown
            // alone, while 8 gets 9.
            if (leftPageNo >= 2 && leftPageNo < pageCount) {
                leftPageNo += 1
                val rightPageFilePath = "${externalFilesDir.path}/$bookId/P${leftPageNo.toString().padStart(4, '0')}.jpg"
                val rightPageFile = File(rightPageFilePath)
                if (!rightPageFile.exists()) {
                    handleMissingFile(rightPageFile, pageNo)
                    return
                }
                val rightPageBuffer = Security.decryptFile(rightPageFile, bookKey!!)
                // A failed right page is not an error here; the left page is shown alone with no
                // toast.
                val rightBitmap = safeDecodeBitmap(rightPageBuffer, leftPageNo)
                if (rightBitmap != null) {
                    leftBitmap = mergeTwoImages(leftBitmap, rightBitmap)
                }
            }
            leftBitmap
        }
        
        // currentPage receives the requested pageNo rather than the spread's left page, so
        // flipping moves by two from that number.
        pageImage.postValue(bitmap)
        currentPage.postValue(pageNo)
        // Bookmarks and footprints are keyed by the page number as a string, the same form
        // toggleBookmark uses and open() parses back.
        isBookmarked.postValue(bookmarksManager.isBookmarked(bookId, pageNo.toString()))
        footprintsManager.keepCfi(bookId, pageNo.toString())
        
        if (hasAudio) {
            checkPageHasAudio(pageNo)
        }
    }
    
    /**
     * Shows a long toast asking the user to download the book again, then records a non-fatal
     * exception with the path and whether the file and its folder exist.
     */
    private fun handleMissingFile(file: File, pageNo: Int) {
        Toast.makeText(context, "PDF 檔案不存在，請重新下載此書籍", Toast.LENGTH_LONG).show()
        
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("PDF file not found: ${file.absolutePath}")
        crashlytics.setCustomKey("book_id", bookId)
        crashlytics.setCustomKey("page_number", pageNo)
        crashlytics.setCustomKey("file_path", file.absolutePath)
        crashlytics.setCustomKey("file_exists", file.exists())
        crashlytics.setCustomKey("parent_exists", file.parentFile?.exists() ?: false)
        crashlytics.recordException(Exception("PDF file not found: ${file.name}"))
    }

    /**
     * In RightToLeft books this moves forward, otherwise backward, by one page in portrait and two
     * in landscape. With pageCount 10 in landscape, current 9 shows the last-page toast because
     * 9+2 exceeds 10.
     */
    fun flipRight() {
        val value = if (isPortrait) 1 else 2
        val current = currentPage.value ?: return
        if (pageDirection == PageDirection.RightToLeft) {
            if (current + value <= pageCount || (!isPortrait && current % 2 == 1 && current < pageCount))
                fetchPage(min(pageCount, current + value))
            else
                Toast.makeText(context, "已經是封底", Toast.LENGTH_SHORT).show()
        } else {
            // Going back needs current > step: in portrait page 1 shows the cover toast, in
            // landscape page 3 can still go back to 1.
            if (current > value)
                fetchPage(max(1, current - value))
            else
                Toast.makeText(context, "已經是封面", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Mirror of flipRight: forward in LeftToRight books, backward otherwise, with the same step
     * sizes and end-of-book toasts.
     */
    fun flipLeft() {
        val value = if (isPortrait) 1 else 2
        val current = currentPage.value ?: return
        if (pageDirection == PageDirection.LeftToRight) {
            if (current + value <= pageCount || (!isPortrait && current % 2 == 1 && current < pageCount))
                fetchPage(min(pageCount, current + value))
            else
                Toast.makeText(context, "已經是封底", Toast.LENGTH_SHORT).show()
        } else {
            if (current > value)
                fetchPage(current - value)
            else
                Toast.makeText(context, "已經是封面", Toast.LENGTH_SHORT).show()
        }
    }

    fun toggleBookmark() {
        // The toggle's return value is posted as the new bookmark state, keyed by the current page
        // string.
        isBookmarked.postValue(
            bookmarksManager.toggle(
                bookId = bookId,
                pageIndex = currentPage.value.toString(),
                chapter = 0,
                section = 0,
                chapterName = "",
            )
        )
    }

    fun getLanguage(): String {
        // Empty string when no track has the current code, including before any code is set.
        return audios.find { it.code == currentAudioCode.value }?.languageName ?: ""
    }

    /**
     * Starts narration for the current page and track; both currentPage and currentAudioCode must
     * already hold values because they are read with !!.
     */
    fun playAudio() {
        // Guard against premature calls before initialization is complete
        if (!isInitialized || bookKey == null) {
            Log.w(TAG, "playAudio called before book is initialized")
            return
        }
        
        val page = currentPage.value!!
        val code = currentAudioCode.value!!

        mediaPlayer?.let {
            // A hit means checkPageHasAudio or changeAudio already prepared this page's file, so
            // playback resumes without decrypting again; this is also how a paused player
            // continues.
            val cacheHit = loadedAudioPage == page && loadedAudioCode == code
            if (cacheHit) {
                // The preloaded player has no completion listener, so it is attached here before
                // starting.
                it.setOnCompletionListener {
                    stopAudioTimer()
                    FileManager.removeTempFile("temp.mp3")
                    if (audioAutoPlay.value == true && currentPage.value!! < pageCount) {
                        // With auto-play on, finishing a track loads the next page, whose
                        // fetchPage preloads that page's audio; isPlaying is not posted false in
                        // this branch.
                        fetchPage(currentPage.value!! + 1)
                    } else {
                        isPlaying.postValue(false)
                    }
                }
                it.start()
                // Applied after every start because a newly created MediaPlayer runs at normal
                // speed until its playbackParams are set.
                applyPlaybackSpeedToPlayer()
                startAudioTimer()
                isPlaying.postValue(true)
                audioDuration.postValue(mediaPlayer!!.duration / 1000)
                return
            }
        }

        // Times are zeroed before loading so the UI does not show the previous track's values
        // while the new file is decrypted.
        stopAudioTimer()
        audioCurrentTime.postValue(0)
        audioDuration.postValue(0)
        val audioFilePath = FileManager.audioFilePath(bookId, code, page)
        if (audioFilePath != null) {
            val audioFile = File(audioFilePath)
            // The decrypted audio is written to a shared temp.mp3 and played from that file's
            // descriptor; the completion listener deletes it again.
            val buffer = Security.decryptFile(audioFile, bookKey!!)
            val tempAudioFile = FileManager.tempFile("temp.mp3")
            FileOutputStream(tempAudioFile).use {
                it.write(buffer)
            }
            val tempAudioFileInput = FileInputStream(tempAudioFile)
            // The old player is stopped and released before the new one is assigned, so only one
            // MediaPlayer is held at a time.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            loadedAudioPage = page
            loadedAudioCode = code
            val player = MediaPlayer()
            mediaPlayer = player
            player.apply {
                setOnCompletionListener {
                    stopAudioTimer()
                    FileManager.removeTempFile("temp.mp3")
                    if (audioAutoPlay.value == true && currentPage.value!! < pageCount) {
                        fetchPage(currentPage.value!! + 1)
                    } else {
                        this@PdfViewerViewModel.isPlaying.postValue(false)
                    }
                }
                tempAudioFileInput.use { setDataSource(it.fd) }
                // prepare() is synchronous, so duration is valid right after it and is posted in
                // whole seconds.
                prepare()
                audioDuration.postValue(duration / 1000)
                start()
                applyPlaybackSpeedToPlayer()
                startAudioTimer()
                this@PdfViewerViewModel.isPlaying.postValue(true)
            }
        } else {
            // No file exists for this page and track, so any player is dropped and the cache
            // markers are cleared.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            loadedAudioPage = -1
            loadedAudioCode = -1
            // With auto-play on, a page without audio stays in the playing state and advances to
            // the next page after 2000 ms.
            if (audioAutoPlay.value == true && currentPage.value!! < pageCount) {
                isPlaying.postValue(true)
                autoAdvanceHandler.postDelayed({
                    fetchPage(currentPage.value!! + 1)
                }, 2000)
            } else {
                isPlaying.postValue(false)
            }
        }
    }

    /**
     * The player is kept, not released, so the next playAudio finds a cache hit and resumes from
     * the paused position.
     */
    fun pauseAudio() {
        stopAudioTimer()
        autoAdvanceHandler.removeCallbacksAndMessages(null)
        mediaPlayer?.pause()
        isPlaying.postValue(false)
    }
    
    /**
     * stop() is wrapped because MediaPlayer throws IllegalStateException when stopped from a state
     * that does not allow it; release then runs regardless.
     */
    fun releaseAudio() {
        stopAudioTimer()
        autoAdvanceHandler.removeCallbacksAndMessages(null)
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            Log.w(TAG, "releaseAudio stop: ${e.message}")
        }
        mediaPlayer?.release()
        mediaPlayer = null
        loadedAudioPage = -1
        loadedAudioCode = -1
        isPlaying.postValue(false)
    }
    
    fun seekAudio(positionSeconds: Int) {
        // Converts seconds to milliseconds for the player and posts the new time at once instead
        // of waiting up to a second for the timer.
        mediaPlayer?.seekTo(positionSeconds * 1000)
        audioCurrentTime.postValue(positionSeconds)
    }

    fun toggleAutoPlay() {
        // A null value counts as off, so the first toggle turns auto-play on; the result is saved
        // under the key loadAutoPlaySetting reads.
        val newValue = !(audioAutoPlay.value ?: false)
        audioAutoPlay.postValue(newValue)
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putBoolean("audio_auto_play", newValue).apply()
    }

    private fun loadAutoPlaySetting(): Boolean {
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean("audio_auto_play", false)
    }

    private fun loadPlaybackSpeedSetting(): Float {
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getFloat("audioPlaybackSpeed", 1f)
    }

    /**
     * The speed is saved under the key loadPlaybackSpeedSetting reads, so it survives a new
     * viewer.
     */
    fun setPlaybackSpeed(speed: Float) {
        audioPlaybackSpeed.postValue(speed)
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putFloat("audioPlaybackSpeed", speed).apply()
        if (isPlaying.value == true) {
            // The speed is passed explicitly because postValue has not yet updated
            // audioPlaybackSpeed; when paused, the next start applies the stored value through the
            // default argument.
            applyPlaybackSpeedToPlayer(speed)
        }
    }

    private fun applyPlaybackSpeedToPlayer(speed: Float = audioPlaybackSpeed.value ?: 1f) {
        mediaPlayer?.let {
            try {
                // Pitch is pinned to 1.0 so only tempo changes; failures from the player are
                // logged and the current speed stays.
                it.playbackParams = PlaybackParams().setSpeed(speed).setPitch(1.0f)
            } catch (e: Exception) {
                Log.w(TAG, "applyPlaybackSpeedToPlayer failed: ${e.message}")
            }
        }
    }
    
    /**
     * Works from the timer-updated time, which can lag by up to a second; e.g. at 55 s of a 60 s
     * track, +10 is clamped to 60.
     */
    fun skipForward(seconds: Int = 10) {
        val currentPosition = audioCurrentTime.value ?: 0
        val duration = audioDuration.value ?: 0
        val newPosition = minOf(duration, currentPosition + seconds)
        seekAudio(newPosition)
    }
    
    fun skipBackward(seconds: Int = 10) {
        val currentPosition = audioCurrentTime.value ?: 0
        // Clamped at zero: from 5 s, a 10-second skip seeks to 0.
        val newPosition = maxOf(0, currentPosition - seconds)
        seekAudio(newPosition)
    }

    fun changeAudio(code: Int) {
        // Does nothing, not even recording the new code, when no page has been loaded yet.
        currentPage.value?.let { page ->
            val availability = pageAudioAvailability.value ?: emptyMap()
            // If the page has this track, the player is swapped by preloading; otherwise playback
            // is torn down so the old track cannot keep playing.
            if (availability[code] == true) {
                preloadAudioForPage(page, code)
            } else {
                stopAudioTimer()
                try {
                    mediaPlayer?.stop()
                } catch (e: Exception) {
                    Log.w(TAG, "changeAudio stop: ${e.message}")
                }
                mediaPlayer?.release()
                mediaPlayer = null
                loadedAudioPage = -1
                loadedAudioCode = -1
                audioDuration.postValue(0)
                audioCurrentTime.postValue(0)
                if (isPlaying.value == true) {
                    isPlaying.postValue(false)
                }
            }
            currentAudioCode.postValue(code)
        }
    }

    /**
     * The page is reloaded only when the orientation actually changes, so the spread pairing is
     * recomputed once.
     */
    fun changeOrientation(isPortrait: Boolean) {
        val oldValue = this.isPortrait
        this.isPortrait = isPortrait
        if (oldValue != isPortrait) {
            currentPage.value?.let { fetchPage(it) }
        }
    }

    fun countSeconds(seconds: Int) {
        // Reports elapsed reading time against the seqNo and startTimestamp stored by open().
        UserActivityManager.getInstance().countReadingSeconds(
            rentalSeqNo = seqNo,
            startTimestamp = startTimestamp,
            seconds = seconds,
        )
    }

    /**
     * Removing the timer callbacks matters because the main-looper handler would otherwise keep
     * rescheduling the runnable after the model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        stopAudioTimer()
        autoAdvanceHandler.removeCallbacksAndMessages(null)
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            Log.w(TAG, "onCleared: error stopping mediaPlayer: ${e.message}")
        }
        mediaPlayer?.release()
        mediaPlayer = null
        loadedAudioPage = -1
        loadedAudioCode = -1
    }
    
    private fun checkPageHasAudio(pageNo: Int) {
        // Availability is whether FileManager finds a file path for each track on this page; e.g.
        // tracks 1 and 2 with only track 2 recorded for page 5 give {1=false, 2=true}.
        val availability = audios.associate { audio ->
            audio.code to (FileManager.audioFilePath(bookId, audio.code, pageNo) != null)
        }
        pageAudioAvailability.postValue(availability)

        // Falls back to the first track when no code is set yet, and returns when the book lists
        // no tracks.
        val code = currentAudioCode.value ?: audios.firstOrNull()?.code ?: return
        if (availability[code] == true) {
            preloadAudioForPage(pageNo, code)
        } else {
            // When the chosen track has no file on this page the player is torn down, but
            // isPlaying is left unchanged so auto-play's pending state is kept.
            stopAudioTimer()
            try {
                mediaPlayer?.stop()
            } catch (e: Exception) {
                Log.w(TAG, "checkPageHasAudio stop: ${e.message}")
            }
            mediaPlayer?.release()
            mediaPlayer = null
            loadedAudioPage = -1
            loadedAudioCode = -1
            audioDuration.postValue(0)
            audioCurrentTime.postValue(0)
        }
    }

    // Preload audio for the current page (called when changing pages)
    // This decrypts and caches the audio but doesn't start playback
    // Skips if the requested audio is already loaded — avoids redundant work on frequent page changes
    private fun preloadAudioForPage(pageNo: Int, audioCode: Int) {
        // Guard against premature calls before initialization is complete
        if (!isInitialized || bookKey == null) {
            return
        }

        // Already prepared for this page and track, so only the displayed duration and time are
        // refreshed.
        if (loadedAudioPage == pageNo && loadedAudioCode == audioCode && mediaPlayer != null) {
            audioDuration.postValue(mediaPlayer!!.duration / 1000)
            audioCurrentTime.postValue(0)
            return
        }

        stopAudioTimer()
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            Log.w(TAG, "preloadAudio stop: ${e.message}")
        }
        mediaPlayer?.release()
        // Once released, the old player is cleared even if no new file exists; the cache markers
        // may keep old values then, but playAudio only checks them when a player exists.
        mediaPlayer = null

        val audioFilePath = FileManager.audioFilePath(bookId, audioCode, pageNo)
        if (audioFilePath != null) {
            try {
                val audioFile = File(audioFilePath)
                val buffer = Security.decryptFile(audioFile, bookKey!!)
                val tempAudioFile = FileManager.tempFile("temp.mp3")
                FileOutputStream(tempAudioFile).use { it.write(buffer) }

                val tempAudioFileInput = FileInputStream(tempAudioFile)
                val player = MediaPlayer().apply {
                    tempAudioFileInput.use { setDataSource(it.fd) }
                    // Prepared synchronously so duration is available, but not started; playAudio
                    // starts it on a cache hit.
                    prepare()
                }
                // The markers and player are set only after prepare succeeds, so a failure never
                // leaves a half-ready cache entry.
                loadedAudioPage = pageNo
                loadedAudioCode = audioCode
                mediaPlayer = player
                audioDuration.postValue(player.duration / 1000)
                audioCurrentTime.postValue(0)
            } catch (e: Exception) {
                Log.w(TAG, "preloadAudio failed for page=$pageNo code=$audioCode: ${e.message}")
                // On failure mediaPlayer stays null and the markers are cleared, so the next
                // playAudio tries the full load again.
                loadedAudioPage = -1
                loadedAudioCode = -1
                audioDuration.postValue(0)
                audioCurrentTime.postValue(0)
            }
        }
    }

    // Maximum safe bitmap size to prevent OutOfMemoryError
    companion object {
        private const val TAG = "PdfViewerViewModel"
        /**
         * 80 × 1024 × 1024 = 83,886,080 bytes, the limit both for decoding one page and for
         * merging a spread.
         */
        private const val MAX_BITMAP_SIZE_BYTES = 80 * 1024 * 1024 // 80MB
    }
    
    // Safely decode bitmap with OutOfMemoryError protection
    private fun safeDecodeBitmap(data: ByteArray, pageNo: Int): Bitmap? {
        return try {
            // First, check the bitmap dimensions without loading it into memory
            val options = BitmapFactory.Options().apply {
                // With inJustDecodeBounds set, decodeByteArray only fills outWidth and outHeight
                // and returns no bitmap.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeByteArray(data, 0, data.size, options)
            
            // Multiplied as Long so large dimensions cannot overflow; e.g. 4000 × 6000 × 4 =
            // 96,000,000 bytes, which exceeds the limit.
            val estimatedSize = options.outWidth.toLong() * options.outHeight.toLong() * 4L // 4 bytes per pixel (ARGB_8888)
            
            if (estimatedSize > MAX_BITMAP_SIZE_BYTES) {
                // Calculate sample size to downsample image
                var sampleSize = 1
                // Doubles the sample size until the scaled estimate fits: for 4000 × 6000, size 2
                // gives 2000 × 3000 × 4 = 24,000,000 bytes, so the loop stops at 2.
                while ((options.outWidth / sampleSize) * (options.outHeight / sampleSize) * 4 > MAX_BITMAP_SIZE_BYTES) {
                    sampleSize *= 2
                }
                
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("PDF page too large, applying downsampling")
                crashlytics.setCustomKey("book_id", bookId)
                crashlytics.setCustomKey("page_number", pageNo)
                crashlytics.setCustomKey("original_width", options.outWidth)
                crashlytics.setCustomKey("original_height", options.outHeight)
                crashlytics.setCustomKey("estimated_size_bytes", estimatedSize)
                crashlytics.setCustomKey("sample_size", sampleSize)
                
                Log.w(TAG, "Large PDF page detected (${estimatedSize / 1024 / 1024}MB), downsampling with factor $sampleSize")
                
                // Load with downsampling
                val downsampledOptions = BitmapFactory.Options().apply {
                    // RGB_565 uses 2 bytes per pixel, so the decoded bitmap takes about half of
                    // the loop's 4-byte estimate.
                    inSampleSize = sampleSize
                    inPreferredConfig = Bitmap.Config.RGB_565 // Use less memory
                }
                BitmapFactory.decodeByteArray(data, 0, data.size, downsampledOptions)
            } else {
                // Safe size, decode normally
                BitmapFactory.decodeByteArray(data, 0, data.size)
            }
        } catch (e: OutOfMemoryError) {
            // Catching OutOfMemoryError turns an allocation failure into a null result, which
            // fetchPage reports with a toast instead of crashing.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("OutOfMemoryError while decoding PDF page")
            crashlytics.setCustomKey("book_id", bookId)
            crashlytics.setCustomKey("page_number", pageNo)
            crashlytics.recordException(e)
            
            Log.e(TAG, "OutOfMemoryError decoding page $pageNo", e)
            null
        } catch (e: Exception) {
            // Any other decode error also yields null; a byte array that does not decode as an
            // image likewise returns null from BitmapFactory without reaching this block.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("Exception while decoding PDF page")
            crashlytics.setCustomKey("book_id", bookId)
            crashlytics.setCustomKey("page_number", pageNo)
            crashlytics.recordException(e)
            
            Log.e(TAG, "Error decoding page $pageNo", e)
            null
        }
    }
    
    // Safely merge two images with OutOfMemoryError protection
    private fun mergeTwoImages(firstImage: Bitmap, secondImage: Bitmap): Bitmap {
        // Width is the sum of both pages and height is the first page's; e.g. two 1500 × 2000
        // pages give 3000 × 2000 × 4 = 24,000,000 bytes, within the limit.
        val estimatedSize = (firstImage.width + secondImage.width).toLong() * firstImage.height.toLong() * 4L
        
        if (estimatedSize > MAX_BITMAP_SIZE_BYTES) {
            // Merged image would be too large, log and return just the first image
            val crashlytics = FirebaseCrashlytics.getInstance()
            // The spread falls back to the left page alone, and the oversize case is recorded as a
            // non-fatal exception.
            crashlytics.log("Merged PDF bitmap would be too large, using single page")
            crashlytics.setCustomKey("book_id", bookId)
            crashlytics.setCustomKey("merged_width", firstImage.width + secondImage.width)
            crashlytics.setCustomKey("merged_height", firstImage.height)
            crashlytics.setCustomKey("estimated_size_bytes", estimatedSize)
            crashlytics.recordException(IllegalStateException("Merged bitmap would exceed size limit"))
            
            Log.w(TAG, "Merged bitmap would be too large (${estimatedSize / 1024 / 1024}MB), using single page")
            return firstImage
        }
        
        return try {
            // The canvas takes the first image's height, so a taller second page is cropped at the
            // bottom; a null config falls back to ARGB_8888.
            val bitmap = Bitmap.createBitmap(
                firstImage.width + secondImage.width,
                firstImage.height,
                firstImage.config ?: Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // In RightToLeft books the lower-numbered page is drawn on the left, otherwise it is
            // drawn on the right after the second page.
            if (pageDirection == PageDirection.RightToLeft) {
                canvas.drawBitmap(firstImage, 0f, 0f, null)
                canvas.drawBitmap(secondImage, firstImage.width.toFloat(), 0f, null)
            } else {
                canvas.drawBitmap(secondImage, 0f, 0f, null)
                canvas.drawBitmap(firstImage, secondImage.width.toFloat(), 0f, null)
            }
            bitmap
        } catch (e: OutOfMemoryError) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("OutOfMemoryError while merging PDF pages")
            crashlytics.setCustomKey("book_id", bookId)
            crashlytics.setCustomKey("merged_width", firstImage.width + secondImage.width)
            crashlytics.setCustomKey("merged_height", firstImage.height)
            crashlytics.recordException(e)
            
            Log.e(TAG, "OutOfMemoryError merging images", e)
            // On allocation failure the unmerged left page is returned, so fetchPage still shows
            // something.
            firstImage // Fallback to first image only
        }
    }
}
