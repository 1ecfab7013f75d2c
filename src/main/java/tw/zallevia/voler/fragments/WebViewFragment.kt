package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.core.AppCheckBuilder
import app.core2.TaskRunner
import app.newsbody.EpubWebViewClient
import app.sync.RequestSigner
import app.ui.WebViewerBridge
import app.util2.AppUtils
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView

class WebViewFragment : Fragment() {
    var binding: AppCheckBuilder? = null
    lateinit var url: String
    lateinit var title: String

    lateinit var webViewHook: WebViewerBridge

    var initialized: Boolean = false
    var enableShare: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = "${it.getString("url")}"
            title = "${it.getString("title")}"
            enableShare = it.getBoolean("enableShare")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val currentBinding = binding
        if (currentBinding != null) {
            val root = currentBinding.auxView as FrameLayout
            root.parent?.let { parent ->
                (parent as? ViewGroup)?.removeView(root)
            }
            return root
        }

        val root = inflater.inflate(R.layout.fragment_webview, container, false)
        var id = R.id.web_view
        var viewNullable: View? = AppUtils.findViewInChildren(root, id)
        if (viewNullable != null) {
            id = R.id.webView_header
            val headerViewNullable: HeaderView? = AppUtils.findViewInChildren(root, id)
            if (headerViewNullable != null) {

                val frameLayout: FrameLayout = root as FrameLayout
                binding = AppCheckBuilder(frameLayout, viewNullable as WebView, headerViewNullable, 29)

                return frameLayout
            }
        }
        val missingId: String = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    override fun onDestroy() {
        (binding?.contentView as WebView?)?.destroy()
        binding = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        if (!initialized) {
            initialized = true
            webViewHook = WebViewerBridge()
            val webView = binding!!.contentView as WebView
            webView.settings.javaScriptEnabled = true
            webView.addJavascriptInterface(webViewHook, "App")
            webView.webViewClient = EpubWebViewClient(webView, this)
            webView.loadUrl(RequestSigner.resolveUrl(url) ?: url)
        }

        val headerView = binding!!.header as HeaderView
        headerView.title = title

        if (enableShare) {
            headerView.setCallback(TaskRunner(this, 22))
        }

    }
}
