/*
 * Hosts the EPUB reader: it checks the launch extras, registers a load session in the shared
 * ReaderUtils.sessionRegistry, builds the view binding by hand and attaches the EpubWebViewerHook
 * to the WebView. Most behaviour sits in listener and observer objects that receive this activity
 * and call back into its public fields and methods. The hook's LiveData feeds the two info bars,
 * which updatePageInfo, updateProgressInfo and the cachePageInfo snapshot keep up to date.
 * onCreate must assign epubWebViewer before anything calls requireEpubWebViewer. onStart and
 * onStop own a repeating timer, onPause asks the page for its current location, and onDestroy
 * releases the registry entry.
 */
package tw.zallevia.voler

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings

import app.collections.CallbackDispatcher

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import tw.zallevia.voler.databinding.ActivityEpubViewerBinding

import java.util.Timer

import kotlin.math.roundToInt


import app.sync.EpubWebViewerHook
import app.sync.SyncPrefs
import app.controller.ViewerUiUpdater
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import reader.LoadRequestSession
import reader.ReaderUtils

import session.SessionEntry

import tw.zallevia.voler.customViews.ImageZoomView
import tw.zallevia.voler.enums.EpubDirection
import tw.zallevia.voler.enums.Theme
import tw.zallevia.voler.models.TocData

import app.controller.EpubNavigationHandler
import app.controller.EpubToolbarClickListener
import app.controller.NavigationMenuListener
import app.controller.PageSwipeListener
import app.controller.PageTimerTask
import app.controller.SeekBarProgressListener
import app.controller.SettingToggleListener
import app.controller.ViewerSetupAction
import app.controller.ViewerStateHandler
import app.ui.FunctionObserver
import viewer.ViewerChromeClient
import viewer.WebViewLongClickListener

import app.newsbody.EpubWebViewClient

import webview.EvaluateScriptTask

class EpubViewerActivity : AppCompatActivity() {
    /**
     * Backing field for binding. onCreate assigns it, and the getter's !! throws a
     * NullPointerException if binding is read before then.
     */
    private var _binding: ActivityEpubViewerBinding? = null
    val binding get() = _binding!!

    var unusedCounter: Int = 0
    /**
     * Launch sequence number from the intent extras. It is compared with the registry entry to
     * decide whether an existing session record is reused.
     */
    var seqNo: Long = 0
    lateinit var bookId: String
    /**
     * The session this instance registered. onDestroy compares it by identity so that it only
     * clears the registry entry this instance still owns.
     */
    private var loadRequestSession: LoadRequestSession? = null
    /**
     * Stays -1 until onCreate reads the extras. Bundle.getLong returns 0 when the key is missing.
     */
    var startTimestamp: Long = -1

    lateinit var epubWebViewer: EpubWebViewerHook
    var unusedScale: Float = 0f

    /**
     * Exists only between onStart and onStop, and a new Timer is created on each start.
     */
    private var timer: Timer? = null

    // ---- Preference / UI state ----
    var showTopInfoBar: Boolean = true
    /**
     * Along with the three flags below, read from SyncPrefs in onCreate. showTopInfoBar always
     * governs the page-info bar and showBottomInfoBar the progress bar, wherever
     * swapInfoBarPosition puts them.
     */
    var showBottomInfoBar: Boolean = true
    var swapInfoBarPosition: Boolean = false
    var swapPhysicalKeyDirection: Boolean = false
    /**
     * Still holds its initial Light code when onCreate calls applyTheme, because nothing in this
     * class assigns it before that call.
     */
    var themeCode: Int = Theme.Light.code

    /**
     * Master switch. When false, updateInfoBars removes both bars with GONE, and reloadTypography
     * calls applyTypography directly, skipping the queued reload path.
     */
    var showInfoBars: Boolean = true

    // ---- Info bar cache ----
    private var cachedTitle: String = ""
    /**
     * Holds the last valid page position only. cachePageInfo stores index and total only when the
     * index is above 0 and the total is at least 3.
     */
    private var cachedPageIndex: Int = 0
    private var cachedPageTotal: Int = 0

    /**
     * While true, cachePageInfo stops refreshing the snapshot, and updatePageInfo and
     * getDisplayTitle read the cached values instead of the live ones.
     */
    var pageInfoLocked: Boolean = false
    /**
     * Hides the bars with INVISIBLE, so they keep their layout space, unlike the GONE used when
     * showInfoBars is off.
     */
    var infoBarsHidden: Boolean = false
    /**
     * While true, further reloadTypography calls only set typographyReloadQueued. Nothing in this
     * class sets it back to false.
     */
    var typographyReloadPending: Boolean = false
    var typographyReloadQueued: Boolean = false
    /**
     * True only around the programmatic enable and check updates in updateThemeControls.
     */
    var updatingControls: Boolean = false
    var typographyReloadRequested: Boolean = false
    var typographyReloadCount: Int = 0
    /**
     * The three flags are created lazily on the first get*Flag call. onCreate sets each to false
     * before observing it.
     */
    private val loadingFlag = lazy { MutableLiveData<Boolean>() }
    /**
     * Restored from savedInstanceState in onCreate and written back in onSaveInstanceState. It
     * falls back to DEFAULT_FLAG.
     */
    var lastNavigationDestination: Int = DEFAULT_FLAG
    private val progressFlag = lazy { MutableLiveData<Boolean>() }
    private val busyFlag = lazy { MutableLiveData<Boolean>() }
    private val syncPrefs = SyncPrefs
    /**
     * Assigned in onCreate from the NavHostFragment, so onSupportNavigateUp must not run before
     * that.
     */
    lateinit var navController: NavController

    // navigation
    override fun onSupportNavigateUp(): Boolean {
        // Falls back to the default up handling when the nav graph has no destination to pop.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Fills a bar with the book title and the overall read percentage. A progress of 0.456 becomes
     * 45.6, rounds to 46 and shows " · 已閱讀 46%". A null progress becomes -1.0, which clears and
     * hides the info text.
     */
    fun updateProgressInfo(titleText: TextView, infoText: TextView) {
        // 書名為 lateinit，尚未載入時以空字串顯示
        val t = try {
            if (this::epubWebViewer.isInitialized) requireEpubWebViewer().bookTitle else ""
        } catch (e: UninitializedPropertyAccessException) {
            ""
        }
        // A null _progress maps to -1.0 so that the check below hides the text. An exact 0.0 still
        // passes and shows 0%.
        val pct = requireEpubWebViewer()._progress.value ?: -1.0
        titleText.setText(t)

        if (pct >= 0) {
            infoText.setText(" · 已閱讀 ${(pct * 100).roundToInt()}%")
            infoText.setVisibility(View.VISIBLE)
        } else {
            infoText.setText("")
            infoText.setVisibility(View.GONE)
        }
    }

    /**
     * Fills a bar with the chapter title and "page / total". For example, 5 and 120 give " · 5 /
     * 120 頁", while a total of 2 or an index of 0 hides the info text.
     */
    fun updatePageInfo(titleText: TextView, infoText: TextView) {
        val t = getDisplayTitle()
        var pageIndex = requireEpubWebViewer()._displayedPage.value ?: 0
        var pageTotal = requireEpubWebViewer()._displayedTotal.value ?: 0

        titleText.setText(t)

        // 鎖定時若快取的頁數無效則不顯示
        if (pageInfoLocked && (cachedPageIndex <= 0 || cachedPageTotal < 3)) {
            infoText.setText("")
            infoText.setVisibility(View.GONE)
            return
        }

        // 沒鎖就用即時值，鎖了才用快取
        if (pageInfoLocked) {
            pageIndex = cachedPageIndex
            pageTotal = cachedPageTotal
        }

        // Applies to live and cached values alike: the index must be positive and the total at
        // least 3, or the info text is hidden.
        if (pageIndex > 0 && pageTotal >= 3) {
            infoText.setText(" · $pageIndex / $pageTotal 頁")
            infoText.setVisibility(View.VISIBLE)
        } else {
            infoText.setText("")
            infoText.setVisibility(View.GONE)
        }
    }

    /**
     * Returns to the reading view by showing epubLayout and hiding the nav host and bottom menu.
     * If the hook exists and has a CFI, it sends the page back to that CFI, then clears all three
     * busy flags.
     */
    fun resetLoadingState() {
        binding.epubLayout.visibility = View.VISIBLE
        binding.epubNavHostFragment.visibility = View.GONE
        binding.viewerMenuBarNavigation.visibility = View.GONE

        if (this::epubWebViewer.isInitialized) {
            val viewer = requireEpubWebViewer()
            val location = viewer.currentCfi
            if (location != null) {
                // JSONObject.quote escapes the CFI into a double-quoted string, so it is a valid
                // JavaScript string literal inside go(...).
                viewer.runScript("go(${JSONObject.quote(location)});")
            }
        }

        getLoadingFlag().setValue(false)
        getProgressFlag().setValue(false)
        getBusyFlag().setValue(false)
    }
    /**
     * Returns the cached title only while locked and only if the cache is non-blank. Otherwise it
     * returns the live chapter, or "" when that is null.
     */
    fun getDisplayTitle(): String {
        val currentTitle = requireEpubWebViewer()._currentChapter.value ?: ""
        return if (pageInfoLocked && !cachedTitle.isBlank()) cachedTitle else currentTitle
    }
    /**
     * Reading the lateinit property before onCreate assigns it throws
     * UninitializedPropertyAccessException. Callers that can run earlier check isInitialized
     * first.
     */
    fun requireEpubWebViewer(): EpubWebViewerHook {
        return epubWebViewer
    }
    fun getLoadingFlag(): MutableLiveData<Boolean> {
        return loadingFlag.value
    }
    fun getBusyFlag(): MutableLiveData<Boolean> {
        return busyFlag.value
    }
    fun getProgressFlag(): MutableLiveData<Boolean> {
        return progressFlag.value
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Picks portrait-only or any user-allowed orientation from ReaderUtils.shouldLockPortrait,
        // before any views are created.
        this.requestedOrientation = if (ReaderUtils.shouldLockPortrait(this)) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }

        if (savedInstanceState != null) {
            lastNavigationDestination = savedInstanceState.getInt(LAST_NAVIGATION_DESTINATION_ID, DEFAULT_FLAG)
        }
        val layoutInflater = layoutInflater
        // Inflated without a parent, so the view is attached only by setContentView below.
        val rootView = layoutInflater.inflate(2131492893, null, false)

        // 取得版面中必要的子視圖，找不到時拋出例外
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(rootView.resources.getResourceName(id))
                )

        // Each lookup fails immediately, naming the missing resource, so a layout mismatch throws
        // here instead of surfacing later as a null view.
        val pageInfoBar = requireChild<ImageView>(2131296436)
        val projectHelpCard = requireChild<ImageView>(2131296482)
        val bottomInfoBar = requireChild<ConstraintLayout>(2131296498)
        val bottomInfoBarPrimary = requireChild<TextView>(2131296499)
        val bottomInfoBarSecondary = requireChild<TextView>(2131296500)
        val timelineOrNavList = requireChild<ImageView>(2131296602)
        val reviewButton_ActionBar = requireChild<FrameLayout>(2131296697)
        val preferencesButton = requireChild<ImageView>(2131296698)
        val notesButton = requireChild<FrameLayout>(2131296699)
        val detailFragmentContainer = requireChild<FragmentContainerView>(2131296701)
        val actionBarGroup = requireChild<LinearLayout>(2131296702)
        val epubSettingGroup = requireChild<LinearLayout>(2131296703)
        val epubViewerImageZoomView = requireChild<ImageZoomView>(2131296704)
        val epubJavaScriptWebView = requireChild<WebView>(2131296705)
        val lineSpaceSeekBar = requireChild<AppCompatSeekBar>(2131296740)
        val fontSetting = requireChild<LinearLayout>(2131296797)
        val preferencesDetailReadingSettingDecreaseButton = requireChild<ImageView>(2131296850)
        val preferencesDetailReadingSettingIncreaseButton = requireChild<ImageView>(2131296851)
        val marginSetting = requireChild<LinearLayout>(2131296852)
        val marginSeekBar = requireChild<AppCompatSeekBar>(2131296853)
        val menuContainer = requireChild<FrameLayout>(2131296873)
        val menuTitleText = requireChild<TextView>(2131296904)
        val nativeImageBlendSetting = requireChild<LinearLayout>(2131296941)
        val nativeImageBlendGroup = requireChild<LinearLayout>(2131296942)
        val progressText = requireChild<TextView>(2131297026)
        val progressSeekBar = requireChild<SeekBar>(2131297027)
        val returnButton = requireChild<ImageView>(2131297162)
        val searchButton = requireChild<ImageView>(2131297244)
        val doubleColumnButton = requireChild<TextView>(2131297279)
        val singleColumnButton = requireChild<TextView>(2131297280)
        val fontFamilyText = requireChild<TextView>(2131297293)
        val autoTurnOffButton = requireChild<FrameLayout>(2131297300)
        val autoTurnOffIcon = requireChild<ImageView>(2131297301)
        val autoTurnOffActiveIcon = requireChild<ImageView>(2131297302)
        val autoTurnOnButton = requireChild<FrameLayout>(2131297303)
        val autoTurnOnIcon = requireChild<ImageView>(2131297304)
        val autoTurnOnActiveIcon = requireChild<ImageView>(2131297305)
        val fontSizeDecreaseButton = requireChild<FrameLayout>(2131297306)
        val fontSizeDecreaseIcon = requireChild<ImageView>(2131297307)
        val fontSizeDecreaseActiveIcon = requireChild<ImageView>(2131297308)
        val fontSizeIncreaseButton = requireChild<FrameLayout>(2131297309)
        val fontSizeIncreaseIcon = requireChild<ImageView>(2131297310)
        val fontSizeIncreaseActiveIcon = requireChild<ImageView>(2131297311)
        val showBottomInfoBarSwitch = requireChild<SwitchCompat>(2131297321)
        val showTopInfoBarSwitch = requireChild<SwitchCompat>(2131297322)
        val enableNativeImageBlendSwitch = requireChild<SwitchCompat>(2131297323)
        val swapInfoBarPositionSwitch = requireChild<SwitchCompat>(2131297324)
        val swapPhysicalKeyDirectionSwitch = requireChild<SwitchCompat>(2131297325)
        val topInfoBar = requireChild<ConstraintLayout>(2131297329)
        val topInfoBarPrimary = requireChild<TextView>(2131297330)
        val topInfoBarSecondary = requireChild<TextView>(2131297331)
        val touchOverlay = requireChild<FrameLayout>(2131297355)
        val epubViewerBottomNavigation = requireChild<BottomNavigationView>(2131297371)

        // The binding is built by passing the found views to the generated constructor
        // positionally, so the argument order must match that constructor.
        _binding = ActivityEpubViewerBinding(
            rootView as ConstraintLayout,
            pageInfoBar, projectHelpCard, bottomInfoBar, bottomInfoBarPrimary, bottomInfoBarSecondary,
            timelineOrNavList, reviewButton_ActionBar, preferencesButton, notesButton,
            detailFragmentContainer, actionBarGroup, epubSettingGroup, epubViewerImageZoomView,
            epubJavaScriptWebView, lineSpaceSeekBar, fontSetting, preferencesDetailReadingSettingDecreaseButton,
            preferencesDetailReadingSettingIncreaseButton, marginSetting, marginSeekBar, menuContainer,
            menuTitleText, nativeImageBlendSetting, nativeImageBlendGroup, progressText, progressSeekBar,
            returnButton, searchButton, doubleColumnButton, singleColumnButton, fontFamilyText,
            autoTurnOffButton, autoTurnOffIcon, autoTurnOffActiveIcon,
            autoTurnOnButton, autoTurnOnIcon, autoTurnOnActiveIcon,
            fontSizeDecreaseButton, fontSizeDecreaseIcon, fontSizeDecreaseActiveIcon,
            fontSizeIncreaseButton, fontSizeIncreaseIcon, fontSizeIncreaseActiveIcon,
            showBottomInfoBarSwitch, showTopInfoBarSwitch, enableNativeImageBlendSwitch,
            swapInfoBarPositionSwitch, swapPhysicalKeyDirectionSwitch,
            topInfoBar, topInfoBarPrimary, topInfoBarSecondary, touchOverlay,
            epubViewerBottomNavigation
        )

        this.setContentView(this.binding.root)
        // Runs after setContentView, so the root view handed to ReaderUtils is already attached to
        // the window.
        ReaderUtils.applyEdgeToEdge(this.getWindow(), this.binding.root)

        val bundle = getIntent().getExtras()
        // Without extras the activity cannot identify the book. It logs, records a non-fatal
        // report, shows a toast and finishes, all before a session is registered, so onDestroy
        // finds loadRequestSession null.
        if (bundle == null) {
            Log.e("EpubViewerActivity", "Intent extras is null, cannot initialize viewer")
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "epub_viewer_missing_intent_extras")
            crashlytics.log("EpubViewerActivity onCreate() called without intent extras")
            crashlytics.recordException(IllegalStateException("Missing required intent extras"))

            Toast.makeText(this, "無法開啟書籍：參數錯誤", Toast.LENGTH_LONG).show()
            this.finish()
            return
        }

        // Missing long keys read as 0, and a missing id becomes "", which the empty check below
        // turns into the same log, report and finish path.
        this.seqNo = bundle.getLong("seqNo")
        this.bookId = bundle.getString("id") ?: ""
        this.startTimestamp = bundle.getLong("startTimestamp")

        if (this.bookId.isEmpty()) {
            Log.e("EpubViewerActivity", "bookId is empty")
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "epub_viewer_empty_book_id")
            crashlytics.setCustomKey("seq_no", seqNo)
            crashlytics.log("EpubViewerActivity onCreate() called with empty bookId")
            crashlytics.recordException(IllegalStateException("bookId is empty"))

            Toast.makeText(this, "無法開啟書籍：書籍 ID 錯誤", Toast.LENGTH_LONG).show()
            this.finish()
            return
        }

        // 同一本書沿用既有紀錄，否則登記新的載入工作階段
        val registry = ReaderUtils.sessionRegistry
        // Always creates a fresh session. If the registered entry has the same seqNo and bookId,
        // only its session is replaced. Otherwise the whole entry is replaced. Either way, the
        // registry ends up pointing at this instance's session. The lock matches the one taken in
        // onDestroy.
        val session = synchronized(registry) {
            val created = LoadRequestSession()
            val entry = registry.current
            if (entry != null && entry.seqNo == seqNo && entry.bookId == this.bookId) {
                entry.session = created
            } else {
                registry.current = SessionEntry(seqNo, this.bookId, created)
            }
            created
        }
        this.loadRequestSession = session
        // The cast throws if that container does not hold a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(2131296701) as NavHostFragment
        this.navController = navHostFragment.navController
        this.navController.addOnDestinationChangedListener(EpubNavigationHandler(0, this))

        // Set to false before the observers are attached further down, so each observer first
        // receives false instead of no value.
        this.getLoadingFlag().setValue(false)
        this.getProgressFlag().setValue(false)
        this.getBusyFlag().setValue(false)
        this.binding.viewerMenuBarNavigation.setVisibility(View.GONE)

        // Each preference has its own default: both bars shown, with no position or key-direction
        // swap.
        showTopInfoBar = syncPrefs.getPreferences().getBoolean("showTopInfoBar", true)
        showBottomInfoBar = syncPrefs.getPreferences().getBoolean("showBottomInfoBar", true)
        swapInfoBarPosition = syncPrefs.getPreferences().getBoolean("swapInfoBarPosition", false)
        swapPhysicalKeyDirection = syncPrefs.getPreferences().getBoolean("swapPhysicalKeyDirection", false)

        // The switches are checked before their SettingToggleListeners are attached further down,
        // so these initial setChecked calls do not invoke the listeners.
        binding.toggleChapterInfo.setChecked(showTopInfoBar)
        binding.toggleBookInfo.setChecked(showBottomInfoBar)
        binding.toggleSwapInfoBar.setChecked(swapInfoBarPosition)
        binding.toggleSwapPhysicalKey.setChecked(swapPhysicalKeyDirection)
        binding.toggleNativeImageBlend.setChecked(
            syncPrefs.getPreferences().getBoolean("enable_native_image_blend", false)
        )

        this.applyTheme(false, Theme.fromCode(this.themeCode))

        val navigationSelectedListener = NavigationMenuListener(this)
        this.binding.viewerMenuBarNavigation.setOnItemSelectedListener(navigationSelectedListener)
        this.binding.viewerMenuBarNavigation.getMenu().findItem(2131297373).setVisible(false)

        this.navController.addOnDestinationChangedListener(EpubNavigationHandler(1, this))

        // Must come before every requireEpubWebViewer call below. The hook receives the same seqNo
        // and bookId used for the session registry.
        this.epubWebViewer = EpubWebViewerHook(this.seqNo, this.bookId, this.binding.epubWebView)
        this.requireEpubWebViewer().bookReadyCallback = ViewerSetupAction(0, this)
        this.requireEpubWebViewer().locationCallback = ViewerStateHandler(0, this)
        this.requireEpubWebViewer().relayoutCallback = ViewerSetupAction(2, this)
        this.requireEpubWebViewer().tocReadyCallback = ViewerSetupAction(1, this)
        this.requireEpubWebViewer()._currentChapter.observe(this, FunctionObserver(ViewerStateHandler(1, this), 0))
        this.requireEpubWebViewer()._displayedPage.observe(this, FunctionObserver(ViewerStateHandler(2, this), 0))
        this.requireEpubWebViewer()._displayedTotal.observe(this, FunctionObserver(ViewerStateHandler(3, this), 0))
        this.requireEpubWebViewer()._loading.observe(this, FunctionObserver(ViewerStateHandler(4, this), 0))
        this.requireEpubWebViewer()._initialRestoreInFlight.observe(this, FunctionObserver(ViewerStateHandler(5, this), 0))
        // One mutable long box is shared by the link-tap observer and PageSwipeListener, so a
        // value written by one is visible to the other.
        val touchState = Ref.LongRef()
        this.requireEpubWebViewer()._showImage.observe(this, FunctionObserver(ViewerStateHandler(15, this), 0))

        this.requireEpubWebViewer()._lastLinkTapTime.observe(
            this,
            FunctionObserver(CallbackDispatcher(touchState, 3), 0)
        )

        val onTouchListener = PageSwipeListener(this, touchState)
        this.binding.epubWebView.setOnTouchListener(onTouchListener)

        this.binding.epubImageViewerClose.setOnClickListener(EpubToolbarClickListener(0, this))
        this.getLoadingFlag().observe(this, FunctionObserver(ViewerStateHandler(11, this), 0))
        this.getProgressFlag().observe(this, FunctionObserver(ViewerStateHandler(12, this), 0))
        this.getBusyFlag().observe(this, FunctionObserver(ViewerStateHandler(13, this), 0))

        this.binding.backImage.setOnClickListener(EpubToolbarClickListener(10, this))
        this.binding.contentIcon.setOnClickListener(EpubToolbarClickListener(11, this))
        this.binding.styleIcon.setOnClickListener(EpubToolbarClickListener(12, this))
        this.binding.settingsIcon.setOnClickListener(EpubToolbarClickListener(13, this))
        this.requireEpubWebViewer()._progress.observe(this, FunctionObserver(ViewerStateHandler(6, this), 0))
        this.binding.percentageSlider.setOnSeekBarChangeListener(SeekBarProgressListener(0, this))
        this.requireEpubWebViewer()._bookmarksLoading.observe(this, FunctionObserver(ViewerStateHandler(14, this), 0))
        this.binding.bookmarkIcon.setOnClickListener(EpubToolbarClickListener(14, this))

        requireEpubWebViewer()._fontSize.observe(this, FunctionObserver(ViewerStateHandler(10, this), 0))
        requireEpubWebViewer()._theme.observe(this, FunctionObserver(ViewerStateHandler(7, this), 0))
        this.binding.themeSelectorLight.setOnClickListener(EpubToolbarClickListener(3, this))
        this.binding.themeSelectorYellowing.setOnClickListener(EpubToolbarClickListener(4, this))

        this.binding.themeSelectorGray.setOnClickListener(EpubToolbarClickListener(5, this))
        this.binding.themeSelectorDark.setOnClickListener(EpubToolbarClickListener(6, this))

        // 行高以 0.2 為一格，從 1.0 起算
        val step = 0.2
        // Maps the text size onto seek bar steps of 0.2 starting at 1. For example, 1.6 gives 0.6
        // / 0.2, about 3.0, which Math.round turns into the Long 3 and toInt into progress 3.
        val progress = Math.round((requireEpubWebViewer()._textSize - 1) / step)
        // setProgress runs before the listener is attached, so this initial position does not
        // reach SeekBarProgressListener. The line-spacing bar below follows the same order.
        this.binding.fontSizeSeekbar.setProgress(progress.toInt())
        this.binding.fontSizeSeekbar.setOnSeekBarChangeListener(SeekBarProgressListener(2, this))

        this.binding.textDecreaseIcon.setOnClickListener(EpubToolbarClickListener(7, this))
        this.binding.textIncreaseIcon.setOnClickListener(EpubToolbarClickListener(8, this))

        this.requireEpubWebViewer()._lineSpace.observe(this, FunctionObserver(ViewerStateHandler(8, this), 0))

        // Seeds the line-spacing seek bar from the hook's current index before its listener is
        // attached.
        val currentMarginPro = requireEpubWebViewer().currentLineSpaceIndex()
        this.binding.lineSpacingSeekbar.setProgress(currentMarginPro)
        this.binding.lineSpacingSeekbar.setOnSeekBarChangeListener(SeekBarProgressListener(1, this))

        this.binding.lineSpacingDecreaseIcon.setOnClickListener(EpubToolbarClickListener(9, this))

        this.binding.lineSpacingIncreaseIcon.setOnClickListener(EpubToolbarClickListener(1, this))
        this.requireEpubWebViewer()._font.observe(this, FunctionObserver(ViewerStateHandler(9, this), 0))
        this.binding.themeFontText.setOnClickListener(EpubToolbarClickListener(2, this))

        //settings
        val switchListener = SettingToggleListener(this, 4)
        this.binding.toggleNativeImageBlend.setOnCheckedChangeListener(switchListener)
        this.binding.toggleSwapPhysicalKey.setOnCheckedChangeListener(SettingToggleListener(this, 0))
        this.binding.toggleChapterInfo.setOnCheckedChangeListener(SettingToggleListener(this, 1))
        this.binding.toggleBookInfo.setOnCheckedChangeListener(SettingToggleListener(this, 2))
        this.binding.toggleSwapInfoBar.setOnCheckedChangeListener(SettingToggleListener(this, 3))

        // Starts with an empty snapshot, so while locked updatePageInfo hides the page text until
        // a valid position has been cached.
        this.cachedTitle = ""
        this.cachedPageIndex = 0
        this.cachedPageTotal = 0

        val webView = this.binding.epubWebView
        // JavaScript must be on for runScript calls and the App interface to work. File access is
        // allowed for the WebView's local content.
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setAllowFileAccess(true)
        // Long press, haptics and focus are turned off on the WebView.
        webView.setLongClickable(false)
        webView.setHapticFeedbackEnabled(false)
        webView.setFocusable(false)
        webView.setFocusableInTouchMode(false)
        webView.setOnLongClickListener(WebViewLongClickListener())
        // Exposes the hook to page scripts under the name App.
        webView.addJavascriptInterface(this.requireEpubWebViewer(), "App")
        webView.setWebViewClient(EpubWebViewClient())
        webView.setWebChromeClient(ViewerChromeClient())
        // post defers the first UI update to the WebView's message queue, after onCreate has
        // finished wiring everything.
        webView.post(ViewerUiUpdater(0, this))
    }
    override fun onDestroy() {
        // During a configuration change the registry entry is left in place. Otherwise it is
        // cleared only when it still refers to this instance's session, so a newer instance that
        // re-registered is not affected.
        if (!this.isChangingConfigurations()) {
            val session = this.loadRequestSession
            if (session != null) {
                val registry = ReaderUtils.sessionRegistry
                synchronized(registry) {
                    // 只在登記的仍是本頁的工作階段時才清除
                    if (registry.current?.session === session) {
                        registry.current = null
                    }
                }
            }
        }
        // The local reference is dropped in every case, including configuration changes.
        this.loadRequestSession = null

        super.onDestroy()
    }

    // volume key will auto next/prev page
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume up and page up share one direction, and volume down and page down share the
        // other. Returning true consumes the key, so the volume does not change. Every other key
        // is passed on to the default handling.
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                turnPage(true)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                turnPage(false)
                return true
            }
            KeyEvent.KEYCODE_PAGE_UP -> {
                turnPage(true)
                return true
            }
            KeyEvent.KEYCODE_PAGE_DOWN -> {
                turnPage(false)
                return true
            }
            else -> {
                // Logs every key this activity does not consume before passing it on.
                Log.d("KEY_CODE", keyCode.toString())
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onPause() {
        if (this::epubWebViewer.isInitialized) {
            val viewer = requireEpubWebViewer()

            // Posted to the WebView's queue, so it runs after onPause returns. The script yields a
            // JSON string with cfiStart and cfiAnchor, or null when the helper functions are
            // missing, the location lacks a start or end CFI, or anything throws. For rtl, the
            // anchor prefers bounds.lower over the start CFI. The result goes to
            // CallbackDispatcher with the hook.
            viewer.webView.post(
                EvaluateScriptTask(
                    viewer.webView,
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
            """,
                    CallbackDispatcher(viewer, 14),
                    3
                )
            )
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super, so the destination is stored alongside the framework's saved state
        // and read back in onCreate.
        outState.putInt(LAST_NAVIGATION_DESTINATION_ID, this.lastNavigationDestination)
    }

    override fun onStart() {
        super.onStart()
        // java.util.Timer runs PageTimerTask on its own background thread. The first run comes
        // after 1000 ms, then every 1000 ms until onStop.
        timer = Timer()
        val delay = 1 * 1000L
        timer!!.schedule(PageTimerTask(this, 0), delay, delay)
    }

    override fun onStop() {
        super.onStop()
        // Cancelling and clearing the timer here means each start/stop cycle leaves no timer
        // running.
        timer?.cancel()
        timer = null
    }

    // 動態決定翻頁方向（與實體鍵一致）
    fun turnPage(forward: Boolean) {
        var dir = if (requireEpubWebViewer().direction == EpubDirection.RightToLeft) !forward else forward
        if (if (this.swapPhysicalKeyDirection) !dir else dir) {
            // anchorCfi is cleared before either script so the turn is not tied to a stored
            // anchor.
            requireEpubWebViewer().anchorCfi = null
            requireEpubWebViewer().runScript("prev();")
        } else {
            requireEpubWebViewer().anchorCfi = null
            requireEpubWebViewer().runScript("next();")
        }
    }

    /**
     * Builds the arguments for navigation destinations. Before the hook exists, the bundle holds
     * only bookId. Otherwise it adds the TOC serialised by Gson and the current chapter href and
     * title, with "" in place of null.
     */
    fun buildBookBundle(): Bundle {
        if (!this::epubWebViewer.isInitialized) return bundleOf(
            "bookId" to bookId
        )
        val tocJson = Gson().toJson(TocData(requireEpubWebViewer().tocItems))
        return bundleOf(
            "bookId" to bookId,
            "toc" to tocJson,
            "currentChapterHref" to (requireEpubWebViewer()._currentChapterHref.value ?: ""),
            "currentChapter" to (requireEpubWebViewer()._currentChapter.value ?: "")
        )
    }

    /**
     * Reloads typography while keeping the reading position. With the info bars off, it simply
     * applies typography. Otherwise, repeated calls during a pending reload are merged into a
     * single queued flag. The first call saves the position as a footprint, then posts the reload
     * to the WebView queue.
     */
    fun reloadTypography() {
        if (!this::epubWebViewer.isInitialized) return
        if (!showInfoBars) {
            requireEpubWebViewer().applyTypography()
            return
        }

        if (typographyReloadPending) {
            typographyReloadQueued = true
            return
        }

        typographyReloadPending = true
        typographyReloadQueued = false
        typographyReloadRequested = true
        typographyReloadCount += 1

        requireEpubWebViewer().restoreReason = "typographyReload"

        // Prefers a pending restore CFI over the current one. After trimming, a blank value or the
        // literal text "null" is not saved.
        val locationJson = requireEpubWebViewer().pendingRestoreCfi ?: requireEpubWebViewer().currentCfi
        if (locationJson != null) {
            val trimmed = locationJson.trim().toString()
            val safeJson = if (trimmed.length > 0 && trimmed != "null") trimmed else null
            if (safeJson != null) {
                requireEpubWebViewer().bookRepository.saveFootprint(requireEpubWebViewer().bookId, safeJson)
            }
        }

        binding.epubWebView.post(ViewerUiUpdater(4, this))
    }

    // 小工具：主題控制
    fun updateThemeControls() {
        // Does nothing until the hook exists, because it reads the theme and blend state from it.
        if (!this::epubWebViewer.isInitialized) return
        // The image-blend switch is disabled on the light theme and forced unchecked there. On the
        // other themes, it mirrors the hook's nativeImageBlend. The disabled row is dimmed to 0.55
        // alpha.
        val isLight = "light" == requireEpubWebViewer().currentThemeName()
        val enabled = !isLight
        val checked = enabled && requireEpubWebViewer().nativeImageBlend
        updatingControls = true
        binding.toggleNativeImageBlend.setEnabled(enabled)
        binding.toggleNativeImageBlend.setChecked(checked)
        val alpha = if (enabled) 1f else 0.55f
        binding.nativeImageBlendLayout.setAlpha(alpha)
        updatingControls = false
    }

    // 依使用者偏好顯示/隱藏資訊列
    fun updateInfoBars() {
        // 尊重總開關與暫時隱藏
        if (!showInfoBars) {
            binding.topInfoBarLayout.visibility = View.GONE
            binding.bottomInfoBarLayout.visibility = View.GONE
            return
        }
        // Temporary hiding is checked only after the master switch, so showInfoBars off always
        // wins with GONE.
        if (infoBarsHidden) {
            binding.topInfoBarLayout.visibility = View.INVISIBLE
            binding.bottomInfoBarLayout.visibility = View.INVISIBLE
            return
        }

        // Refreshes the snapshot first, so updatePageInfo below reads current values unless the
        // page info is locked.
        cachePageInfo()

        // 真實可視狀態
        val top = if (swapInfoBarPosition) showBottomInfoBar else showTopInfoBar
        val bottom = if (swapInfoBarPosition) showTopInfoBar else showBottomInfoBar

        if (top) {
            binding.topInfoBarLayout.visibility = View.VISIBLE
            if (swapInfoBarPosition) updateProgressInfo(binding.topInfoBarPrimary, binding.topInfoBarSecondary)
            else updatePageInfo(binding.topInfoBarPrimary, binding.topInfoBarSecondary)
        } else {
            binding.topInfoBarLayout.visibility = View.GONE
        }

        if (bottom) {
            binding.bottomInfoBarLayout.visibility = View.VISIBLE
            if (swapInfoBarPosition) updatePageInfo(binding.bottomInfoBarPrimary, binding.bottomInfoBarSecondary)
            else updateProgressInfo(binding.bottomInfoBarPrimary, binding.bottomInfoBarSecondary)
        } else {
            binding.bottomInfoBarLayout.visibility = View.GONE
        }
    }
    /**
     * Keeps the last good values. A blank chapter title leaves the old title in place, and a page
     * index of 0 during loading leaves a cached position such as 12 / 200 untouched.
     */
    fun cachePageInfo() {
        if (pageInfoLocked) return

        val t = requireEpubWebViewer()._currentChapter.value ?: ""
        val pageIndex = requireEpubWebViewer()._displayedPage.value ?: 0
        val pageTotal = requireEpubWebViewer()._displayedTotal.value ?: 0

        if (!t.isBlank()) {
            cachedTitle = t
        }

        if (pageIndex > 0 && pageTotal >= 3) {
            cachedPageIndex = pageIndex
            cachedPageTotal = pageTotal
        }
    }

    /**
     * Sets the root background and status bar color, and whether the status bar uses light
     * appearance. With updateInfoBar true, one fixed color and light appearance are used whatever
     * the theme. Otherwise the when picks a color for each of the four Theme values, and only
     * Light and Yellowing get light appearance.
     */
    fun applyTheme(updateInfoBar : Boolean,intentTheme: Theme) {

        val pickedTheme = intentTheme

        val bg = if (updateInfoBar) {
            2131034243
        } else {
            when (pickedTheme) {
                Theme.Light -> 2131034918
                Theme.Yellowing -> 2131034919
                Theme.Gray -> 2131034917
                Theme.Dark -> 2131034916
            }
        }

        val isLight = if(updateInfoBar){
            true
        } else {
            when (pickedTheme) {
                Theme.Light, Theme.Yellowing -> true
                Theme.Gray, Theme.Dark -> false
            }
        }
        val color = ContextCompat.getColor(this@EpubViewerActivity, bg)
        binding.root.setBackgroundColor(color)
        window.statusBarColor = color

        val decor = window.decorView
        val windowInsetsController = WindowInsetsControllerCompat(window, decor)
        windowInsetsController.isAppearanceLightStatusBars = isLight
    }

    companion object {
        /**
         * Default for lastNavigationDestination when no saved state holds one.
         */
        const val DEFAULT_FLAG: Int = 2131297370
        const val LAST_NAVIGATION_DESTINATION_ID = "lastNavigationDestinationId"
    }

}
