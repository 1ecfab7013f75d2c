/*
 * Handles Enter in the viewer search field. It hides the keyboard and trims the text, and if
 * anything remains it starts a search in the EPUB web viewer by setting its pending query and
 * loading flags before running a search script.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import androidx.appcompat.widget.AppCompatEditText
import app.sync.EpubWebViewerHook
import app.sync.RequestSigner
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.fragments.ViewerSearchFragment

internal class SearchKeyListener(@JvmField val fragment: ViewerSearchFragment, @JvmField val activity: EpubViewerActivity) : OnKeyListener {
    override fun onKey(view: View?, i: Int, keyEvent: KeyEvent?): Boolean {
        if (i != 66) return false
        // The key-up half of Enter is consumed without searching, so one press runs the search
        // once.
        if (keyEvent?.action == KeyEvent.ACTION_UP) return true

        val v = this.fragment
        RequestSigner.hideSoftKeyboard(v)
        val l = activity.requireEpubWebViewer()
        val binding = v.binding!!
        val it3 = (binding.contentSearchEditText as AppCompatEditText).text.toString().trim()
        val replacePrefix = if (it3.length == 0) null else it3
        if (replacePrefix != null) {
            l.pendingQuery = replacePrefix
            l._searchLoading.value = true
            l._searchPerformed.value = false
            l.runScript("search(" + EpubWebViewerHook.run { replacePrefix.jsQuote() } + ");")
        }
        return true
    }
}
