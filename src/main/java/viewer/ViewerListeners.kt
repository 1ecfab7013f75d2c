package viewer

import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.edit
import app.sync.SyncPrefs
import tw.zallevia.voler.EpubViewerActivity

/**
 * The font popup's choice (EpubToolbarClickListener kind 2 fills the popup with one item a font,
 * its id the font's index): the font is kept in preferences and the page is laid out anew.
 */
class FontMenuListener(private val activity: EpubViewerActivity) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val viewer = activity.requireEpubWebViewer()
        SyncPrefs.getPreferences().edit { putInt("font", item.itemId) }
        viewer._font.value = item.itemId
        viewer.reflowOrRender()
        return true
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
