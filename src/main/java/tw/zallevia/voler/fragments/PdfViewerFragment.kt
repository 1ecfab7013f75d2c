/*
 * Hosts a page-image reader with audio controls. onCreate copies the book's seqNo, id and start
 * time from the activity's intent into the view model and starts a data fetch. onCreateView builds
 * the binding from the inflated layout, and onViewCreated wires the view model's live data and the
 * controls to PdfViewerAction, PdfControlClickListener and the seek-bar listeners, each told apart
 * by an integer code. The view model outlives the view, so onDestroyView stops and frees its media
 * player and resets its page markers, and the post in onViewCreated prepares audio again when a
 * view is rebuilt. onStart refreshes the bookmark flag and starts a one-second repeating timer,
 * which onStop cancels.
 */
package tw.zallevia.voler.fragments

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings

import tw.zallevia.voler.databinding.FragmentPdfViewerBinding
import app.book.PageNavigator
import app.book.PdfViewerOpenHandler
import app.book.PdfViewerViewModel
import tw.zallevia.voler.repositories.TelsaRenRepository
import app.controller.PageTimerTask
import app.controller.SeekBarProgressListener
import app.analytics.LogHelper
import app.sync.BookmarkManager
import app.ui.DoubleTapListener
import app.ui.DoubleTapListener2
import app.ui.PdfControlClickListener
import app.ui.PdfSeekBarListener
import app.ui.PdfViewerAction

import java.util.Timer

import tw.zallevia.voler.PdfViewerActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.ImageZoomView
import tw.zallevia.voler.enums.PageDirection

class PdfViewerFragment : Fragment() {

    /**
     * Created on first access and observed in onViewCreated; that method sets it to false before
     * any observer is attached.
     */
    val loadingState: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Set in onCreateView and read with !! everywhere else, so those reads rely on onCreateView
     * having run first; onDestroyView does not clear it.
     */
    var binding: FragmentPdfViewerBinding? = null
    val viewModel: PdfViewerViewModel by viewModels()
    var pendingPage: Int = 0
    /**
     * Holds the timer started in onStart so that onStop can cancel it; null while the fragment is
     * stopped.
     */
    var hideTimer: Timer? = null
    var isAudioPlaying = false
    /**
     * Cleared in onDestroyView.
     */
    var isViewActive = false
    var isUiVisible = true

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 更新螢幕方向狀態
        val oldOrientation = viewModel.isPortrait
        // The previous value is kept so the page task below runs only when the orientation
        // actually flips, not on every configuration change such as a locale or keyboard change.
        viewModel.isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        if (oldOrientation != viewModel.isPortrait) {
            viewModel.runPageTask("changeOrientation", PageNavigator(this.viewModel, 1))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 從 activity 拿資料
        val activity = requireActivity() as PdfViewerActivity
        // Bundle.getLong returns 0 for a missing key, so seqNo and startTimestamp are null only
        // when the intent has no extras; id is null when either the extras or the "id" entry is
        // missing.
        val seqNo = activity.intent.extras?.getLong("seqNo")
        val id = activity.intent.extras?.getString("id")
        val startTimestamp = activity.intent.extras?.getLong("startTimestamp")
        // Without all three values the view model keeps its defaults and no fetch is started.
        if (seqNo != null && id != null && startTimestamp != null) {
            viewModel.seqNo = seqNo
            viewModel.bookId = id
            viewModel.startTimestamp = startTimestamp

            // 取得書籍資料
            TelsaRenRepository(id).getData(PdfViewerOpenHandler(viewModel, seqNo, id))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false)

        // 找不到必要的子 View 時拋出例外
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup that finds no view throws a NullPointerException naming the missing
        // resource, so a layout lacking any of these children fails here instead of later through
        // the binding.
        val speedButton = ViewBindings.findChildViewById<TextView>(view, 2131296419) ?: missingView(2131296419)
        val audioPanel = ViewBindings.findChildViewById<FrameLayout>(view, 2131296420) ?: missingView(2131296420)
        val startTimeText = ViewBindings.findChildViewById<TextView>(view, 2131296421) ?: missingView(2131296421)
        val backwardButton = ViewBindings.findChildViewById<ImageView>(view, 2131296422) ?: missingView(2131296422)
        val playButton = ViewBindings.findChildViewById<ImageView>(view, 2131296423) ?: missingView(2131296423)
        val forwardButton = ViewBindings.findChildViewById<ImageView>(view, 2131296424) ?: missingView(2131296424)
        val rateButton = ViewBindings.findChildViewById<TextView>(view, 2131296425) ?: missingView(2131296425)
        val closeButton = ViewBindings.findChildViewById<ImageView>(view, 2131296426) ?: missingView(2131296426)
        val audioSeekBar = ViewBindings.findChildViewById<SeekBar>(view, 2131296427) ?: missingView(2131296427)
        val audioControls = ViewBindings.findChildViewById<LinearLayout>(view, 2131296428) ?: missingView(2131296428)
        val zoomValueText = ViewBindings.findChildViewById<TextView>(view, 2131296429) ?: missingView(2131296429)
        val zoomControls = ViewBindings.findChildViewById<LinearLayout>(view, 2131296430) ?: missingView(2131296430)
        val prevButton = ViewBindings.findChildViewById<ImageView>(view, 2131296436) ?: missingView(2131296436)
        val bookmarkButton = ViewBindings.findChildViewById<ImageView>(view, 2131296482) ?: missingView(2131296482)
        val nextButton = ViewBindings.findChildViewById<ImageView>(view, 2131296602) ?: missingView(2131296602)
        val controlsContainer = ViewBindings.findChildViewById<FrameLayout>(view, 2131296873) ?: missingView(2131296873)
        val pageNumberText = ViewBindings.findChildViewById<TextView>(view, 2131297005) ?: missingView(2131297005)
        val pageSeekBar = ViewBindings.findChildViewById<SeekBar>(view, 2131297006) ?: missingView(2131297006)
        val imageZoomView = ViewBindings.findChildViewById<ImageZoomView>(view, 2131297022) ?: missingView(2131297022)
        val touchOverlay = ViewBindings.findChildViewById<FrameLayout>(view, 2131297023) ?: missingView(2131297023)
        val topOverlay = ViewBindings.findChildViewById<FrameLayout>(view, 2131297355) ?: missingView(2131297355)

        return FragmentPdfViewerBinding(
            view as FrameLayout,
            speedButton,
            audioPanel,
            startTimeText,
            backwardButton,
            playButton,
            forwardButton,
            rateButton,
            closeButton,
            audioSeekBar,
            audioControls,
            zoomValueText,
            zoomControls,
            prevButton,
            bookmarkButton,
            nextButton,
            controlsContainer,
            pageNumberText,
            pageSeekBar,
            imageZoomView,
            touchOverlay,
            topOverlay
        ).also {
            // Stored before the root is returned, so onViewCreated, which runs after this method,
            // can read the binding.
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadingState.value = false

        val totalPages = viewModel.currentPage
        // The slider runs from 0 to the view model's currentPage minus one; for example a value of
        // 10 gives positions 0 to 9.
        binding!!.pageSlider.max = totalPages - 1

        // 依閱讀方向調整 SeekBar 方向
        if (viewModel.pageDirection != PageDirection.LeftToRight) {
            // For every direction other than LeftToRight the slider is mirrored, so its progress
            // grows toward the left.
            binding!!.pageSlider.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // 取得返回的 href 結果
        val navBackStackEntry = findNavController().currentBackStackEntry
        val hrefLiveData = navBackStackEntry?.savedStateHandle?.getLiveData<String>("href")
        // The "href" entry in the current back-stack entry's saved state is observed with the
        // view's lifecycle, so the observer stops when the view is destroyed.
        hrefLiveData?.observe(viewLifecycleOwner, PdfViewerAction(this, 0))

        // 螢幕寬度（畫面觸控區域）
        val window = requireActivity().window
        // API 30 and above read the window bounds from currentWindowMetrics; older versions fill
        // DisplayMetrics from the default display. Either way the width is in pixels and is turned
        // into a float for the tap listeners.
        val screenWidth = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.windowManager.currentWindowMetrics.bounds.width()
        } else {
            val displayMetrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }).toFloat()

        binding!!.pdfViewerImage.doubleTapListener = DoubleTapListener(this, screenWidth)
        binding!!.pdfViewerImage.swipeAction = PdfViewerAction(this, 9)::onChanged

        // 觸控層
        binding!!.pdfViewerLayout.setOnTouchListener(
            DoubleTapListener2(
                this,
                screenWidth
            )
        )

        // All observers below use viewLifecycleOwner, so they are removed in onDestroyView and
        // registered again when the view is rebuilt, while the view model keeps its values.
        val successData = viewModel.pageBitmapLive
        successData.observe(viewLifecycleOwner, PdfViewerAction(this, 11))

        val pageLive = viewModel.pageLive
        pageLive.observe(viewLifecycleOwner, PdfViewerAction(this, 12))
        loadingState.observe(viewLifecycleOwner, PdfViewerAction(this, 10))

        // PdfControlClickListener codes used here: 7 and 8 for the back and content icons, 0 for
        // the bookmark icon, 4, 5, 6 and 1 for play, pause, rewind and forward, 2 for playback
        // speed and 3 for auto-play.
        binding!!.backImage.setOnClickListener(PdfControlClickListener(this, 7))
        binding!!.contentIcon.setOnClickListener(PdfControlClickListener(this, 8))

        // 頁面拖動條
        binding!!.pageSlider.setOnSeekBarChangeListener(SeekBarProgressListener(this))

        // 書籤按鈕點擊 + 書籤狀態觀察
        val bookmarkedLive = viewModel.bookmarkLive
        // The bookmark icon reflects bookmarkLive, which onStart fills from BookmarkManager for
        // the current page.
        bookmarkedLive.observe(viewLifecycleOwner, PdfViewerAction(this, 1))
        binding!!.bookmarkIcon.setOnClickListener(PdfControlClickListener(this, 0))

        val durationLive = viewModel.currentAudioIdLive
        durationLive.observe(viewLifecycleOwner, PdfViewerAction(this, 2))

        val playingLive = viewModel.playingLive
        playingLive.observe(viewLifecycleOwner, PdfViewerAction(this, 3))

        val currentPageLive = viewModel.currentPageLive
        currentPageLive.observe(viewLifecycleOwner, PdfViewerAction(this, 4))

        val liveData = viewModel.speedLive
        liveData.observe(viewLifecycleOwner, PdfViewerAction(this, 5))

        val value = viewModel.audioMapLive
        value.observe(viewLifecycleOwner, PdfViewerAction(this, 6))

        val livePosition = viewModel.durationLive
        livePosition.observe(viewLifecycleOwner, PdfViewerAction(this, 7))

        val liveIndex = viewModel.positionLive
        liveIndex.observe(viewLifecycleOwner, PdfViewerAction(this, 8))

        binding!!.audioPlayIcon.setOnClickListener(PdfControlClickListener(this, 4))
        binding!!.audioPauseIcon.setOnClickListener(PdfControlClickListener(this, 5))
        binding!!.audioRewindButton.setOnClickListener(PdfControlClickListener(this, 6))
        binding!!.audioForwardButton.setOnClickListener(PdfControlClickListener(this, 1))

        binding!!.audioPlaybackSpeedButton.setOnClickListener(PdfControlClickListener(this, 2))
        binding!!.audioAutoPlayButton.setOnClickListener(PdfControlClickListener(this, 3))

        binding!!.audioSeekBar.setOnSeekBarChangeListener(PdfSeekBarListener(this))

        // Posted so the action runs on a later main-loop pass, after the current setup has
        // finished: the current page's audio is prepared again, since onDestroyView released the
        // player (DeferredAction kind 4, whose branch is not in the tree).
        binding!!.audioSeekBar.post {
            // Both values must already be present; if either is null, no audio is prepared.
            val page = viewModel.pageLive.value
            val code = viewModel.currentAudioIdLive.value
            if (page != null && code != null) viewModel.preloadAudio(page, code)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pending view-model updates are cancelled before the player is torn down.
        viewModel.cancelPendingUpdates()
        try {

            // MediaPlayer.stop throws IllegalStateException when the player is in a state that
            // does not allow stopping, so the exception is only logged and release still runs.
            viewModel.mediaPlayer?.stop()

        } catch (e: Exception) {
            LogHelper.logException(e, StringBuilder("releaseAudio stop: "), "PdfViewerViewModel")
        }
        viewModel.mediaPlayer?.release()
        // Cleared so that no later call reaches the released player.
        viewModel.mediaPlayer = null

        // Both markers go back to -1, so no page is treated as already fetched or preloaded when a
        // view is created again.
        viewModel.lastFetchedPage = -1
        viewModel.lastPreloadedPage = -1
        // Playback state is set to false to match the stopped player, which keeps the play and
        // pause controls consistent on the next view.
        viewModel.playingLive.value = false

        isViewActive = false
    }

    override fun onStart() {
        super.onStart()

        // 設置書籤狀態
        val currentPage = viewModel.pageLive.value as Int?
        if (currentPage != null) {
            val bookmarkedLive = viewModel.bookmarkLive
            val bookId = viewModel.bookId
            val pageStr = currentPage.toString()
            // Bookmarks are looked up by the book id and the page number as a string; for example
            // page 12 of book "b1" queries ("b1", "12").
            val isBookmarked = BookmarkManager.hasBookmark(bookId, pageStr)
            bookmarkedLive.value = isBookmarked
        }
        // 啟動計時器
        val hideDelayMs = 1 * 1000L
        // A cancelled java.util.Timer cannot be scheduled again, so each onStart creates a new
        // one; PageTimerTask runs on the timer's own thread, not the main thread.
        val timer = Timer()
        // The first run comes after one second, then once per second until onStop.
        timer.schedule(PageTimerTask(this, 2), hideDelayMs, hideDelayMs)
        hideTimer = timer
    }

    override fun onStop() {
        super.onStop()

        // 關閉計時器
        hideTimer?.cancel()
        hideTimer = null
    }


    /**
     * A button for the current level gets a filled background; any other button gets a transparent
     * fill with a 1 dp outline. An inactive button is drawn at 40% opacity with a 12 dp arrow on
     * its right, tinted to match its text color; an active button is fully opaque and has no
     * arrow.
     */
    fun styleZoomButton(
        btn: TextView, isCurrentLevel: Boolean, isActive:Boolean
    ) {
        val bg=GradientDrawable().apply {
            shape=GradientDrawable.RECTANGLE
            cornerRadius = 16.dpToPx().toFloat()
            if (isCurrentLevel) {
                setColor(ContextCompat.getColor(requireContext(), 2131034146))
                btn.setTextColor(ContextCompat.getColor(requireContext(), 2131034927))
            } else {
                setColor(Color.TRANSPARENT)
                setStroke(1.dpToPx(), ContextCompat.getColor(requireContext(), 2131034244))
                btn.setTextColor(ContextCompat.getColor(requireContext(), 2131034146))
            }
        }
        btn.background=bg
        btn.alpha=if (isActive) 1f else 0.4f
        if (isActive) {
            // 移除右側圖示
            btn.setCompoundDrawables(null, null, null, null)
            btn.compoundDrawablePadding = 0
        } else {
            // 在右側顯示圖示
            val arrowRes = 2131165557
            val drawable = ContextCompat.getDrawable(requireContext(), arrowRes)
                ?.mutate()
            drawable?.run {
                val size = 12.dpToPx()
                setBounds(0, 0, size, size)
                setTint(if (isCurrentLevel) ContextCompat.getColor(requireContext(), 2131034927) else ContextCompat.getColor(requireContext(), 2131034146))
                btn.setCompoundDrawables(null, null, this, null)
                btn.compoundDrawablePadding = 3.dpToPx()
            }
        }
    }

    fun formatZoom(scale: Float): String {
        // Whole factors drop the decimal part and others keep it; for example 2.0 becomes "2x" and
        // 1.5 becomes "1.5x".
        return if (scale % 1f == 0f) "${scale.toInt()}x" else "${scale}x"
    }

    /**
     * Multiplies by the display density and truncates; at a density of 2.75, 16 dp gives 44 px and
     * 1 dp gives 2 px.
     */
    fun Int.dpToPx(): Int = (this * resources.displayMetrics.density).toInt()

}
