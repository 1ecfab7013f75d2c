/*
 * A WebView set up for static content such as SVG images. JavaScript is off, the page is scaled to
 * fit, and the background is transparent. Zoom is disabled and no scrollbars are drawn.
 */
package tw.zallevia.voler.customViews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled")
class SvgWebView : WebView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        settings.javaScriptEnabled = false
        // Together with a wide viewport, overview mode zooms the page out so its full width fits
        // the view.
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        
        // Set transparent background
        setBackgroundColor(0x00000000)
        // Lock zoom
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        
        // Disable scrollbars
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }
}
