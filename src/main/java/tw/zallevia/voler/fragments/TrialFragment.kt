/*
 * Shows a book's trial reading page by posting a signed request into a WebView. onCreate stores
 * the book id from the fragment arguments, onCreateView inflates the layout after checking that
 * its WebView and header exist, and onViewCreated then builds and sends the request, so it depends
 * on onCreate having set bookId first. The signature is an HMAC-SHA256 over the book id and a
 * synchronised timestamp, keyed by a string recovered by XOR from an embedded Base64 value.
 */
package tw.zallevia.voler.fragments

import app.newsbody.EpubWebViewClient
import app.sync.TimeSyncService
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.databinding.FragmentTrialBinding
import tw.zallevia.voler.protocols.bookFileUrl

/**
 * A fragment that displays the trial reading page in a WebView.
 * 在 WebView 中顯示試閱頁面的片段。
 */
class TrialFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the !! uses in onViewCreated rely on
     * running inside that window.
     */
    private var binding: FragmentTrialBinding? = null
    /**
     * If arguments is null the let block is skipped and bookId stays unset, so reading it in
     * onViewCreated throws UninitializedPropertyAccessException; a missing "bookId" key instead
     * yields the text "null" through toString.
     */
    private lateinit var bookId: String

    /**
     * Called when the fragment is created. Retrieves arguments from the Bundle.
     * 当片段被创建时调用。从捆绑包中检索参数。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val siteId = it.getString("siteId")
            bookId = it.getString("bookId").toString()
            val siteAccountId = it.getString("siteAccountId")
        }
    }

    /**
     * Called to create and return the fragment's view hierarchy.
     * 调用以创建并返回片段的视图层次结构。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_trial, container, false)
        // missingId holds the id being checked, so the exception below names whichever required
        // view was not found.
        var missingId = R.id.web_view
        val webView = ViewBindings.findChildViewById<WebView>(root, missingId)
        if (webView != null) {
            missingId = R.id.web_view_header
            if (ViewBindings.findChildViewById<HeaderView>(root, missingId) != null) {
                val layout = root as FrameLayout
                binding = FragmentTrialBinding.bind(layout)
                return layout
            }
        }
        // Reached when either view is absent; getResourceName turns the numeric id into a readable
        // resource name for the message.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Called when the view is being destroyed. Cleans up the binding.
     * 在视图被销毁时调用。清理绑定。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Called immediately after [onCreateView] has been returned. Configures the WebView.
     * 在返回[onCreateView]后立即调用。配置 WebView。
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val publicKey = "68cae067a0be8006164307644ad28b7b31c1197cf87133999635f0f1de389260"

        // 用 XOR 解出签名密钥
        val encodedBase64 = "AF0FB1IDAgYFBwcEDlICAFdQUgMFBAYNUQNRAF5WDgQ="
        // NO_WRAP decodes the Base64 text into the raw bytes that the XOR step below works on.
        val encoded = Base64.decode(encodedBase64, Base64.NO_WRAP)

        // Each byte at index i is XORed with the character code of publicKey[i % 64], so the
        // 64-character string repeats as a key stream; the resulting bytes are read as UTF-8 and
        // used as the HMAC key.
        var secretKey_local = String(encoded.mapIndexed { i, e ->
            (e xor publicKey[i % publicKey.length].code.toByte()).toByte()
        }.toByteArray(), charset = Charsets.UTF_8)

        // The same timestamp goes into both the signed message and the post body, so the two
        // always agree.
        val timestamp =
            TimeSyncService.lock.session().timestamp().toInt()

        // 组合签名用的 message
        val messageToSign = "ESPRESSO:android:${bookId.replace("-", "")}:${timestamp}"

        // HMAC-SHA256 签名
        fun String.sha_encode(key: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA256")
            mac.init(secretKey)
            // Each MAC byte becomes two lowercase hex digits, so the 32-byte result is a
            // 64-character string.
            return mac.doFinal(this.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }

        // The signed message drops hyphens from bookId, e.g. "ab-cd" signs
        // "ESPRESSO:android:abcd:<timestamp>", while the post body sends bookId unchanged.
        val signature = messageToSign.sha_encode(secretKey_local)

        // Fields are joined as key=value pairs separated by &, with values inserted as they are.
        val postData = "bookId=${bookId}&timestamp=$timestamp&client=android&secret=$signature&returnUrl=/back.action"

        // JavaScript and the client are set before postUrl so they apply to the first loaded page.
        binding!!.webView.settings.javaScriptEnabled = true

        // 设置 WebViewClient
        binding!!.webView.webViewClient = EpubWebViewClient(this, 4)

        // postUrl sends postData as the request body to the address produced by bookFileUrl.
        binding!!.webView.postUrl(bookFileUrl("https://reader.vendor.example/preview"), postData.toByteArray())
    }
}
