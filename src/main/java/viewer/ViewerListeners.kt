package viewer

import android.graphics.BitmapFactory
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.core.content.edit
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.controller.ViewerUiUpdater
import app.sync.BookmarkManager
import app.sync.FontCatalog
import app.sync.ReadingLogSync
import app.sync.SyncPrefs
import com.google.android.material.navigation.NavigationBarView
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.enums.EpubDirection
import tw.zallevia.voler.enums.EpubLayout
import tw.zallevia.voler.enums.Theme

/**
 * The bridge's values shown on the screen: 0 page text, 1 chapter, 2 page, 3 page count, 4 image tapped,
 * 5 restore in flight, 6 progress, 7 text size, 8 font, 9 theme, 10 line spacing, 11 menus shown,
 * 12 style panel, 13 settings panel, 14 bookmark on this page, 15 loading.
 */
class ViewerAction(private val mode: Int, private val activity: EpubViewerActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val b = activity.binding
        val viewer = activity.requireEpubWebViewer()
        when (mode) {
            0 -> Log.d("EpubViewerActivity", "page content: " + (value as String?)?.length)
            1 -> {
                b.menuChapterText.text = value as String? ?: ""
                activity.updateInfoBars()
            }
            2, 3 -> activity.updateInfoBars()
            // A tapped image opens in the image viewer.
            4 -> if (value == true) {
                val bitmap = viewer.resolvedImagePath?.let { BitmapFactory.decodeFile(it) }
                if (bitmap != null) {
                    b.epubViewerImage.setImageBitmap(bitmap)
                    b.epubImageViewer.visibility = View.VISIBLE
                }
            }
            5 -> if (value == true) b.epubWebView.alpha = 0f else ViewerUiUpdater(1, activity).run()
            6 -> {
                val pct = (((value as Double?) ?: 0.0) * 100).roundToInt()
                b.percentageSlider.progress = pct
                b.percentageLabel.text = "$pct%"
                activity.updateInfoBars()
            }
            7 -> b.fontSizeSeekbar.progress = Math.round((((value as Double?) ?: 1.0) - 1) / 0.2).toInt()
            8 -> b.themeFontText.text = viewer.fonts[(value as Int?) ?: 0].name
            9 -> {
                val theme = Theme.fromCode(value as Int?)
                activity.themeCode = theme.code
                b.themeSelectorLightCheckImage.visibility = if (theme == Theme.Light) View.VISIBLE else View.INVISIBLE
                b.themeSelectorYellowingCheckImage.visibility = if (theme == Theme.Yellowing) View.VISIBLE else View.INVISIBLE
                b.themeSelectorGrayCheckImage.visibility = if (theme == Theme.Gray) View.VISIBLE else View.INVISIBLE
                b.themeSelectorDarkCheckImage.visibility = if (theme == Theme.Dark) View.VISIBLE else View.INVISIBLE
                activity.applyTheme(false, theme)
                activity.updateThemeControls()
            }
            10 -> b.lineSpacingSeekbar.progress = viewer.currentLineSpaceIndex()
            11 -> {
                val shown = value == true
                b.upperMenuLayout.visibility = if (shown) View.VISIBLE else View.GONE
                b.lowerMenuLayout.visibility = if (shown) View.VISIBLE else View.GONE
                if (!shown) {
                    activity.getProgressFlag().value = false
                    activity.getBusyFlag().value = false
                }
            }
            12 -> b.epubStyleLayout.visibility = if (value == true) View.VISIBLE else View.GONE
            13 -> b.epubSettingsLayout.visibility = if (value == true) View.VISIBLE else View.GONE
            14 -> b.bookmarkIcon.isSelected = value == true
            15 -> {
                activity.pageInfoLocked = value == true
                activity.updateInfoBars()
            }
        }
    }
}

/** The bridge's callbacks: 0 book ready, 1 location reported, 2 relayout wanted, 3 contents ready. */
class ViewerCallback(private val mode: Int, private val activity: EpubViewerActivity) : () -> Unit, (Any?) -> Unit {
    override fun invoke() {
        invoke(null)
    }

    override fun invoke(value: Any?) {
        activity.runOnUiThread {
            val viewer = activity.requireEpubWebViewer()
            when (mode) {
                0 -> {
                    // Right-to-left books get a right-to-left progress slider.
                    if (viewer.direction == EpubDirection.RightToLeft) {
                        activity.binding.percentageSlider.layoutDirection = View.LAYOUT_DIRECTION_RTL
                    }
                    activity.showInfoBars = viewer.epubLayout == EpubLayout.Reflowable
                    ViewerUiUpdater(if (viewer.epubLayout == EpubLayout.FixedLayout) 2 else 3, activity).run()
                    if (activity.typographyReloadPending) {
                        activity.typographyReloadPending = false
                        if (activity.typographyReloadQueued) {
                            activity.typographyReloadQueued = false
                            activity.reloadTypography()
                        }
                    }
                }
                1 -> activity.updateInfoBars()
                2 -> activity.reloadTypography()
                else -> {}
            }
        }
    }
}

/**
 * 0 close the image viewer, 1/9 line spacing up/down, 2 next font, 3–6 themes Light, Yellowing,
 * Gray, Dark, 7/8 text smaller/larger, 10 back, 11 contents panel, 12 style panel, 13 settings
 * panel, 14 bookmark this page.
 */
class ViewerClickListener(private val mode: Int, private val activity: EpubViewerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val viewer = activity.requireEpubWebViewer()
        when (mode) {
            0 -> activity.binding.epubImageViewer.visibility = View.GONE
            1 -> viewer.setLineSpaceLevel(viewer.currentLineSpaceIndex() + 1)
            9 -> viewer.setLineSpaceLevel(viewer.currentLineSpaceIndex() - 1)
            2 -> {
                val next = ((viewer._font.value ?: 0) + 1) % viewer.fonts.size
                SyncPrefs.getPreferences().edit { putInt("font", next) }
                viewer._font.value = next
                viewer.reflowOrRender()
            }
            3 -> viewer.setThemeName(Theme.Light)
            4 -> viewer.setThemeName(Theme.Yellowing)
            5 -> viewer.setThemeName(Theme.Gray)
            6 -> viewer.setThemeName(Theme.Dark)
            7 -> viewer.setTextSize(viewer._textSize - 0.2)
            8 -> viewer.setTextSize(viewer._textSize + 0.2)
            10 -> activity.onBackPressedDispatcher.onBackPressed()
            11 -> BottomNavigationListener(activity).open(activity.lastNavigationDestination)
            12 -> activity.getProgressFlag().value = activity.getProgressFlag().value != true
            13 -> activity.getBusyFlag().value = activity.getBusyFlag().value != true
            14 -> {
                val cfi = viewer.cfiStart ?: return
                BookmarkManager.toggleBookmark(0, 0, viewer.bookId, cfi, viewer._currentChapter.value)
                viewer.updateBookmarkState(cfi, viewer.cfiEnd)
                viewer._bookmarksLoading.value = BookmarkManager.hasBookmark(viewer.bookId, cfi)
            }
        }
    }
}

/** 0 the progress slider (go to the percentage), 1 line spacing level, 2 text size. */
class SeekBarListener(private val mode: Int, private val activity: EpubViewerActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        val viewer = activity.requireEpubWebViewer()
        when (mode) {
            1 -> viewer.setLineSpaceLevel(progress)
            2 -> viewer.setTextSize(1.0 + progress * 0.2)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (mode == 0) activity.requireEpubWebViewer().runScript("goPercentage(${seekBar.progress / 100.0});")
    }
}

/** The settings switches, kept in preferences: 0 swap page keys, 1 top bar, 2 bottom bar, 3 swap bars, 4 image blend. */
class SwitchChangeListener(private val activity: EpubViewerActivity, private val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (activity.updatingControls) return
        val key = when (mode) {
            0 -> { activity.swapPhysicalKeyDirection = checked; "swapPhysicalKeyDirection" }
            1 -> { activity.showTopInfoBar = checked; "showTopInfoBar" }
            2 -> { activity.showBottomInfoBar = checked; "showBottomInfoBar" }
            3 -> { activity.swapInfoBarPosition = checked; "swapInfoBarPosition" }
            else -> "enable_native_image_blend"
        }
        SyncPrefs.getPreferences().edit { putBoolean(key, checked) }
        if (mode == 4) {
            activity.requireEpubWebViewer().nativeImageBlend = checked
            activity.requireEpubWebViewer().applyNativeImageBlend()
        } else {
            activity.updateInfoBars()
        }
    }
}

/** 0 remembers the panel last shown; 1 shows the panel container and its tabs only on a panel. */
class DestinationListener(private val mode: Int, private val activity: EpubViewerActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: android.os.Bundle?) {
        val panel = destination.id != controller.graph.startDestinationId
        if (mode == 0) {
            if (panel) activity.lastNavigationDestination = destination.id
        } else {
            activity.binding.epubNavHostFragment.visibility = if (panel) View.VISIBLE else View.GONE
            activity.binding.viewerMenuBarNavigation.visibility = if (panel) View.VISIBLE else View.GONE
            activity.binding.epubLayout.visibility = if (panel) View.GONE else View.VISIBLE
        }
    }
}

/** The panel tabs: contents, search, bookmarks (the page grid is hidden for EPUB). */
class BottomNavigationListener(private val activity: EpubViewerActivity) : NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val res = activity.resources
        val name = res.getResourceEntryName(item.itemId).removePrefix("viewer_menu_")
        val dest = when (name) {
            "toc" -> "viewerTocFragment"
            "search" -> "viewerSearchFragment"
            "bookmark" -> "viewerBookmarkFragment"
            else -> return false
        }
        open(res.getIdentifier(dest, "id", activity.packageName))
        return true
    }

    fun open(destination: Int) {
        val nav = (activity.supportFragmentManager.findFragmentById(activity.binding.epubNavHostFragment.id)
            as androidx.navigation.fragment.NavHostFragment).navController
        val args = activity.buildBookBundle().apply { putBoolean("epub", true) }
        nav.navigate(destination, args)
    }
}

class ViewerChromeClient : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        Log.d("EpubViewer", message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")")
        return true
    }
}

/** Long presses do nothing, so no selection menu opens. */
class WebViewLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}

/**
 * Taps on the page: the left fifth turns back, the right fifth forward, the middle shows or hides
 * the menus; a swipe turns the page. A tap that hit a link (its time in [touchState]) does neither.
 */
class WebViewTouchListener(private val activity: EpubViewerActivity, private val touchState: Ref.LongRef) : View.OnTouchListener {
    private var downX = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                activity.unusedCounter = 1
            }
            MotionEvent.ACTION_UP -> v.postDelayed({ tap(v, event.x) }, 250)
        }
        return false
    }

    private fun tap(v: View, x: Float) {
        val viewer = activity.requireEpubWebViewer()
        if (SystemClock.elapsedRealtime() - touchState.element < 500) {
            activity.unusedCounter = 0
            return
        }
        val width = v.width.toFloat()
        val swipe = x - downX
        val rtl = viewer.direction == EpubDirection.RightToLeft
        when {
            abs(swipe) > width / 8 -> activity.turnPage((swipe > 0) != rtl)
            x < width / 5 -> { viewer.anchorCfi = null; viewer.runScript("prev();") }
            x > width - width / 5 -> { viewer.anchorCfi = null; viewer.runScript("next();") }
            activity.unusedCounter == 1 -> activity.getLoadingFlag().value = activity.getLoadingFlag().value != true
        }
        activity.unusedCounter = 0
    }
}

/** Counts one second of reading of this rental, every second while the reader is in front. */
class ViewerTimerTask(private val activity: EpubViewerActivity, private val mode: Int) : TimerTask() {
    override fun run() {
        ReadingLogSync.recordReading(activity.seqNo, activity.startTimestamp)
    }
}
