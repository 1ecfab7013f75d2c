package tw.zallevia.voler.dev

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import standins.EpubPage

/**
 * Robolectric's WebView, sized and taking touches as a device's is, which also hands the EPUB reader's page-script stand-in (stubs/src/standins/EpubPage.kt),
 * once given to it, each page load and each script the app evaluates.
 */
@Implements(WebView::class)
class EpubPageShadow : PostingWebView() {
    @RealObject private lateinit var web: WebView
    var page: EpubPage? = null

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        page?.let { p -> web.post { p.load() } }
    }

    /** The page takes the room its layout gives it (Robolectric's web view sizes nothing), so touches reach it. */
    @Implementation
    protected fun onMeasure(widthSpec: Int, heightSpec: Int) { access("setMeasuredDimension", android.view.View.getDefaultSize(0, widthSpec), android.view.View.getDefaultSize(0, heightSpec)) }

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int) = access("super_setFrame", left, top, right, bottom) as Boolean

    /** The page takes the touches it is given, as a device's does (the reader's touch listener then sees the finger's lift). */
    @Implementation
    @JvmName("onTouchEvent") protected fun takesTouch(event: android.view.MotionEvent) = true

    /** The view's own (View's) method, which a device's web view calls through its PrivateAccess. */
    private fun access(name: String, vararg args: Int): Any? {
        val access = Class.forName("android.webkit.WebView\$PrivateAccess")
        return access.methods.first { it.name == name }.invoke(access.getDeclaredConstructor(WebView::class.java).newInstance(web), *args.toTypedArray())
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        page?.evaluate(script, callback)
    }

    companion object {
        /** Gives the stand-in [web] once its page has loaded with the bridge "App" registered; true when it did. */
        fun attach(web: WebView): Boolean {
            val shadow = Shadow.extract<EpubPageShadow>(web)
            val bridge = shadow.getJavascriptInterface("App")
            if (shadow.page != null || bridge == null || shadow.lastLoadedUrl == null) return false
            shadow.page = EpubPage(web, bridge).also { it.load() }
            return true
        }
    }
}
