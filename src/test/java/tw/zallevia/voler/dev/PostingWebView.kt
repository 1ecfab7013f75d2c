package tw.zallevia.voler.dev

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's web view loads nothing and, unlike a loaded URL or data, keeps no post: this one
 * keeps the URL and the form a page is posted with (the trial page). Set for every start in
 * robolectric.properties, as the EpubPageShadow that extends it; the launcher's dump prints it.
 */
@Implements(WebView::class)
open class PostingWebView : ShadowWebView() {
    var posted: Pair<String, ByteArray>? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) { posted = url to postData }
}
