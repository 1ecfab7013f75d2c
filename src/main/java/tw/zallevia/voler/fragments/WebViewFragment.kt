/*
 * Shows a web page in a WebView under a header that carries the title and an optional share
 * action. The binding outlives view recreation: onCreateView returns the existing root, and the
 * initialized flag keeps the page from being set up and loaded a second time. onDestroy destroys
 * the WebView and drops the binding.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import tw.zallevia.voler.databinding.FragmentWebViewBinding
import app.core2.TaskRunner
import app.newsbody.EpubWebViewClient
import app.sync.RequestSigner
import app.ui.WebViewerBridge
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView

class WebViewFragment : Fragment() {
    var binding: FragmentWebViewBinding? = null
    lateinit var url: String
    lateinit var title: String

    lateinit var webViewHook: WebViewerBridge

    var initialized: Boolean = false
    var enableShare: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument becomes the text "null" through the string template, and the
            // value is never left uninitialized.
            url = "${it.getString("url")}"
            title = "${it.getString("title")}"
            // getBoolean returns false when the key is absent; the field's true default remains
            // only when there are no arguments at all.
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
            val root = currentBinding.root
            // A view can have only one parent, so the retained root is detached before the
            // fragment hands it back again.
            root.parent?.let { parent ->
                (parent as? ViewGroup)?.removeView(root)
            }
            return root
        }

        // The generated binding of fragment_web_view looks both views up and names a missing one.
        val frameLayout: FrameLayout = FragmentWebViewBinding.inflate(inflater, container, false)
            .also { binding = it }.root
        return frameLayout
    }

    override fun onDestroy() {
        binding?.webView?.destroy()
        binding = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Runs once per fragment instance, so a recreated view keeps its loaded page and
        // JavaScript bridge.
        if (!initialized) {
            initialized = true
            webViewHook = WebViewerBridge()
            val webView = binding!!.webView
            webView.settings.javaScriptEnabled = true
            // Page scripts reach the bridge under the name "App"; this requires JavaScript to be
            // enabled first.
            webView.addJavascriptInterface(webViewHook, "App")
            webView.webViewClient = EpubWebViewClient(webView, this)
            // Loads the resolved URL when resolveUrl returns one, otherwise the raw argument.
            webView.loadUrl(RequestSigner.resolveUrl(url) ?: url)
        }

        // The title and share listener are applied on every view creation, unlike the one-time
        // WebView setup above.
        val headerView = binding!!.webViewHeader
        headerView.setTitle(title)

        if (enableShare) {
            headerView.setShareListener(TaskRunner(this, 22))
        }

    }
}
