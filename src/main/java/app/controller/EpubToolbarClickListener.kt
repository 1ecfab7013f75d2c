/*
 * Handles the reader toolbar's clicks on EpubViewerActivity, chosen by action code. The actions
 * close the image viewer, step line spacing and font size, show the font popup, pick a theme, go
 * back, return to the navigation host, flip two flags, and toggle a bookmark. The line-spacing and
 * font-size levels live in their seekbars' progress, so the buttons and the seekbars share one
 * value. Every action except 10 goes through requireEpubWebViewer.
 */
package app.controller

import android.util.Log
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.enums.Theme
import app.sync.BookmarkManager
import app.sync.EpubWebViewerHook
import app.announcement.ActionDispatcher
import app.sync.EpubWebViewerHook.Companion.jsQuote
import viewer.FontMenuListener
import webview.EvaluateScriptTask

internal class EpubToolbarClickListener(
    private val action: Int,
    private val activity: EpubViewerActivity,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val self = activity
                self.binding.epubImageViewer.visibility = View.GONE
                // The zoom is reset so it does not carry over to the next image shown.
                self.binding.epubViewerImage.resetZoom()
            }

            1 -> {
                val self = activity
                // Action 1 raises the line-space level, capped at the last index of
                // lineSpaceLevels. The level is held in lineSpacingSeekbar's progress, and action 9
                // lowers it to no less than 0.
                var next = self.binding.lineSpacingSeekbar.progress + 1
                if (next > EpubWebViewerHook.lineSpaceLevels.size - 1) {
                    next = EpubWebViewerHook.lineSpaceLevels.size - 1
                }
                self.binding.lineSpacingSeekbar.progress = next
                self.requireEpubWebViewer()
                    .setLineSpaceLevel(next)
            }

            2 -> {
                val self = activity
                val binding = self.binding!!
                val popupMenu = PopupMenu(self, binding.themeFontText)
                // Falls back to font 0 when no font value is set.
                val index = self.requireEpubWebViewer()
                    ._font
                    .value ?: 0
                // fonts must not be empty: with a lastIndex of -1, coerceIn throws.
                val clamped = index.coerceIn(
                    0, self.requireEpubWebViewer().fonts.lastIndex
                )
                val menu = popupMenu.menu
                self.requireEpubWebViewer().fonts.forEachIndexed { i,
                                                                        font ->
                    menu.add(1, i, i, font.name).apply {
                        isCheckable = true
                        isChecked = i == clamped
                    }
                }
                // Exclusive checkable group: at most one font appears checked, radio-style.
                menu.setGroupCheckable(1, true, true)
                popupMenu
                    .setOnMenuItemClickListener(
                        FontMenuListener(self)
                    )
                popupMenu.show()
            }

            3 -> {
                activity.requireEpubWebViewer()
                    .setThemeName(Theme.Light)
            }

            4 -> {
                activity.requireEpubWebViewer()
                    .setThemeName(Theme.Yellowing)
            }

            5 -> {
                activity.requireEpubWebViewer()
                    .setThemeName(Theme.Gray)
            }

            6 -> {
                activity.requireEpubWebViewer()
                    .setThemeName(Theme.Dark)
            }

            7 -> {
                val self = activity
                // The scale is 1.0 plus 0.2 per step. For example, progress 3 becomes 2, which
                // gives a scale of 1.4. Progress never drops below 0, so the scale stays at 1.0 or
                // above.
                val next = (self.binding.fontSizeSeekbar.progress - 1).coerceAtLeast(0)
                self.binding.fontSizeSeekbar.progress = next
                self.requireEpubWebViewer().setTextSize(1.0 + next * 0.2)
            }

            8 -> {
                val self = activity
                var next = self.binding.fontSizeSeekbar.progress + 1
                // Capped at TEXT_SIZE_STEPS, so the largest scale is 1.0 + TEXT_SIZE_STEPS * 0.2.
                next = next.coerceAtMost(EpubWebViewerHook.TEXT_SIZE_STEPS)
                self.binding.fontSizeSeekbar.progress = next
                self.requireEpubWebViewer().setTextSize(1.0 + next * 0.2)
            }

            9 -> {
                val self = activity
                val next = (self.binding.lineSpacingSeekbar.progress - 1).coerceAtLeast(0)
                self.binding.lineSpacingSeekbar.progress = next
                self.requireEpubWebViewer().setLineSpaceLevel(next)
            }

            10 -> {
                // Routed through the activity so its back handling applies.
                activity.onBackPressed()
            }

            11 -> {
                val self = activity
                // Swaps the book layout out for the navigation host and its menu bar.
                self.binding.epubLayout.visibility = View.GONE
                self.binding.epubNavHostFragment.visibility = View.VISIBLE
                self.binding.viewerMenuBarNavigation.visibility = View.VISIBLE
                val nav = self.navController
                val id = nav.currentDestination?.id
                if (id != null) {
                    // Pops the current destination inclusively, so the navigate below does not
                    // stack a second copy on top.
                    nav.popBackStack(id, true)
                }
                // lastNavigationDestination is kept up to date by EpubNavigationHandler.
                nav.navigate(
                    self.lastNavigationDestination,
                    self.buildBookBundle(),
                    null
                )
            }

            12 -> {
                val self = activity
                // Actions 12 and 13 clear one flag and flip the other, so at most one of the two
                // is true afterwards. Both flags must already hold a value, because of the !!
                // operator.
                self.getBusyFlag().value = false
                val flag = self.getProgressFlag()
                val v = !self.getProgressFlag().value!!
                flag.value = v
            }

            13 -> {
                val self = activity
                self.getProgressFlag().value = false
                val flag = self.getBusyFlag()
                val v = !self.getBusyFlag().value!!
                flag.value = v
            }

            else -> {
                val self = activity
                val c = self.requireEpubWebViewer()
                // cfiStart is null until the page position is known; that case is only logged.
                val anchor = c.cfiStart
                if (anchor != null) {
                    c.gotSearchCount.incrementAndGet()
                    val existing = c.bookmarkCfi
                    // A bookmark already exists, so the toggle removes it, clears the stored cfi
                    // and returns without running any script.
                    if (existing != null) {
                        BookmarkManager.removeBookmark(
                            c.bookId,
                            existing
                        )
                        c.bookmarkCfi = null
                        c._bookmarksLoading.value = false
                        return
                    }
                    // The anchor is passed through jsQuote before it is embedded in the script.
                    // The result is handed to ActionDispatcher kind 3.
                    val code = "parseCfi(" +
                            anchor.jsQuote() + ");"
                    val listener = ActionDispatcher(
                        3,
                        c,
                        anchor
                    )
                    val wv = c.webView
                    // WebView.post runs the evaluation on the view's UI thread.
                    wv.post(
                        EvaluateScriptTask(wv, code, { listener.invoke(it) }, 3)
                    )
                } else {
                    Log.w(
                        "EpubWebViewerHook",
                        "Cannot toggle bookmark: " +
                                "pageIndex is not initialized"
                    )
                    // The breadcrumb and the two custom keys identify the book in any later crash
                    // report.
                    FirebaseCrashlytics.getInstance().log(
                        "toggleBookmark() called before " +
                                "pageIndex initialized"
                    )
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "book_id",
                        c.bookId
                    )
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "seq_no",
                        c.bookDbId
                    )
                }
            }
        }
    }
}
