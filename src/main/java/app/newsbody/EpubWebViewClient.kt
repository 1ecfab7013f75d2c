package app.newsbody

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.sync.ContentFiles
import app.sync.EpubByteRange
import app.sync.ExternalLink
import app.sync.HttpBody
import app.sync.LimitedInputStream
import app.sync.OpenAppLink
import app.sync.ReaderLink
import app.sync.ReaderUrlResolver
import app.sync.RequestSigner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import tw.zallevia.voler.customViews.TurnstileCaptchaView
import tw.zallevia.voler.fragments.BulletinFragment
import tw.zallevia.voler.fragments.TrialFragment
import tw.zallevia.voler.fragments.WebViewFragment
import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.URISyntaxException
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.util.Locale

/**
 * Each callback casts target to the type its mode expects: NewsBodyView for 0, a (path, query
 * lookup) -> HttpBody function for 1, TurnstileCaptchaView for 2, BulletinFragment for 3,
 * TrialFragment for 4 and WebView for 5. A target of another type throws ClassCastException. Modes
 * a callback does not list fall back to the WebViewClient default.
 */
class EpubWebViewClient(
    val target: Any,
    val mode: Int,
) : WebViewClient() {

    /**
     * Builds a mode 1 client whose content source is ContentFiles::provide.
     */
    constructor() : this(ContentFiles::provide, 1) {}

    /**
     * Builds a mode 5 client whose target is the given WebView.
     */
    constructor(
        view: WebView,
        fragment: WebViewFragment,
    ) : this(view, 5) {}

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return when (mode) {
            // Mode 4 loads every non-null link in the same view and reports it as handled, so the
            // system never opens it elsewhere.
            4 -> {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                true
            }

            else -> super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        val target = this.target
        return when (mode) {
            0 -> {
                // Only tapped main-frame navigations are forwarded. Scripted, redirected and
                // subframe loads are swallowed by the true returned below.
                if (request!!.isForMainFrame &&
                    request.hasGesture()
                ) {
                    val uri = request.url.toString()
                    val uriLowered = uri.lowercase(Locale.ROOT)
                    val state: String? = when {
                        uriLowered.startsWith("https://newsbody-link.invalid/") ||
                            uriLowered.startsWith("about:") -> {
                            uri.substringAfter(
                                '#',
                                "",
                            ).takeIf { it.isNotEmpty() }?.let { decodePercentEscapes(it) }?.let { "#$it" }
                        }
                        uriLowered.startsWith("http://") ||
                            uriLowered.startsWith("https://") -> {
                            uri
                        }
                        else -> null
                    }
                    if (state != null) {
                        (target as NewsBodyView).stateListener.invoke(
                            state,
                        )
                    }
                }
                // Always true, so the news WebView itself never navigates away from its content.
                true
            }

            1 -> {
                val uri = request!!.url.toString()
                // Redirects may continue without a gesture because they follow a navigation that
                // already had one. Any other gestureless navigation is blocked.
                if (!request.hasGesture() && !request.isRedirect) {
                    Log.w("EpubWebViewClient", "Denied starting an intent without a user gesture")
                    true
                } else if (uri.startsWith("about:")) {
                    // about: pages stay inside the WebView.
                    false
                } else {
                    val intent = try {
                        Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                    } catch (e: URISyntaxException) {
                        Log.w("EpubWebViewClient", "Bad URI: ${e.message}")
                        // Returning false on a parse, lookup or permission failure lets the
                        // WebView try the URL itself.
                        return false
                    }

                    // The BROWSABLE category and the cleared component on both the intent and its
                    // selector restrict the target to activities that accept browsable intents.
                    // Without this, an intent: URI could name any exported component.
                    intent.addCategory("android.intent.category.BROWSABLE")
                    intent.component = null
                    intent.selector?.addCategory("android.intent.category.BROWSABLE")
                    intent.selector?.component = null
                    intent.putExtra("com.android.browser.application_id", view!!.context.packageName)
                    try {
                        view.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Log.w("EpubWebViewClient", "No application can handle the navigation")
                        return false
                    } catch (e: SecurityException) {
                        Log.w("EpubWebViewClient", "Not allowed to start the navigation target")
                        return false
                    }
                    true
                }
            }

            3 -> {
                // Stays false when the request or its URL is null, or when no activity can show
                // the link.
                var result = false
                if (request != null) {
                    val uri = request.url
                    if (uri != null) {
                        val link = ReaderUrlResolver.resolve(
                            uri.toString(),
                        )
                        val fragment = target as BulletinFragment
                        // A link goes to ACTION_VIEW when it is not an OpenAppLink or when
                        // openInApp returns false.
                        if (link is OpenAppLink &&
                            RequestSigner.openInApp(
                                NavHostFragment.findNavController(fragment),
                                link.link,
                            )
                        ) {
                            // The URI is handled inside the application
                        } else {
                            val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                            try {
                                fragment.startActivity(viewIntent)
                            } catch (e: ActivityNotFoundException) {
                                return result
                            }
                        }
                        result = true
                    }
                }
                result
            }

            5 -> {
                if (request != null) {
                    val url = request.url
                    if (url != null) {
                        val uri = url.toString()
                        if (uri != null) {
                            val readerContent = ReaderUrlResolver.resolve(uri)
                            val webView = target as WebView
                            // A ReaderLink closes this screen instead of loading anything.
                            if (readerContent is ReaderLink) {
                                Navigation.findNavController(webView).navigateUp()
                            } else {
                                if (readerContent is OpenAppLink) {
                                    val isHandled = RequestSigner.openInApp(
                                        Navigation.findNavController(webView),
                                        readerContent.link,
                                    )
                                    if (isHandled) {
                                        // When an app link opened in-app without a gesture while
                                        // the page was still loading, the view steps back off the
                                        // page that triggered it.
                                        if (view != null && !request.hasGesture()) {
                                            val progress = view.progress
                                            if (progress < 100 && view.canGoBack()) {
                                                view.goBack()
                                            }
                                        }
                                        return true
                                    }
                                } else if (readerContent !is ExternalLink) {
                                    // Any resolved kind other than ReaderLink, OpenAppLink or
                                    // ExternalLink throws here. An OpenAppLink that openInApp did
                                    // not handle falls through and is loaded like an external
                                    // link.
                                    throw NoWhenBranchMatchedException()
                                }
                                val method = request.method
                                val isMainFrame = request.isForMainFrame
                                val originalUrl = view?.url
                                val normalizedUrl = if (isMainFrame && (method ?: "GET").equals("GET", ignoreCase = true)) {
                                    val cleanUri = try {
                                        URI(uri)
                                    } catch (e: Exception) {
                                        null
                                    }
                                    val isSameFragment = cleanUri?.rawFragment != null &&
                                        originalUrl != null &&
                                        uri.substringBefore("#") == originalUrl.substringBefore(
                                            "#",
                                        )
                                    if (cleanUri != null && !isSameFragment) {
                                        RequestSigner.normalizeUrl(
                                            uri,
                                        )
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                                view?.loadUrl(normalizedUrl ?: uri)
                            }
                        }
                    }
                }
                // Always true: mode 5 loads every URL itself through loadUrl, or skips loading it.
                true
            }

            else -> super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        val target = this.target
        return when (mode) {
            // Requests to any other scheme, host or port return null, so the WebView fetches them
            // normally.
            1 -> {
                val uri = request.url
                val scheme = uri.scheme
                val host = uri.host
                val port = uri.port
                if (scheme.equals("http", ignoreCase = true) &&
                    (host == "127.0.0.1") &&
                    port == 6203
                ) {
                    // Only GET reaches the content source. Other methods get a 404 body, and an
                    // exception from the source becomes a 500 body.
                    val httpBody = if (request.method.equals(
                            "GET",
                            ignoreCase = true,
                        )
                    ) {
                        try {
                            (target as (path: String, queryParameter: (String) -> String?) -> HttpBody)(
                                uri.path ?: "",
                                { name: String -> uri.getQueryParameter(name) },
                            )
                        } catch (ex: Exception) {
                            Log.e("EpubWebViewClient", "content source failed: ${uri.path}", ex)
                            ContentFiles.textResponse(
                                500,
                                "Error : 500 internal error",
                            )
                        }
                    } else {
                        ContentFiles.textResponse(404, "Error : 404 not found")
                    }

                    val statusCode = httpBody.statusCode
                    val contentLength = httpBody.contentLength

                    var byteRange: EpubByteRange? = null
                    // A Range header is honoured only for a 200 body of known positive length. The
                    // header name is matched case-insensitively and spaces are removed before
                    // matching.
                    if (statusCode == 200) {
                        val rangeRequest =
                            request.requestHeaders?.entries?.firstOrNull {
                                it.key.equals(
                                    "Range",
                                    ignoreCase = true,
                                )
                            }?.value
                        if (rangeRequest != null && contentLength > 0) {
                            val value = rangeRequest.trim().replace(
                                " ",
                                "",
                            )
                            val match = EpubByteRange.RANGE_PATTERN.matchEntire(value)
                            if (match != null) {
                                val startGroup = match.groupValues[1]
                                val endGroup = match.groupValues[2]
                                // An empty first group means a suffix range. With contentLength
                                // 1000 and end group 500 it gives 500..999, and a suffix longer
                                // than the content is clamped to start at 0.
                                if (startGroup.isEmpty()) {
                                    val suffixLength = endGroup.toLongOrNull()
                                    if (suffixLength != null && suffixLength > 0) {
                                        val start = maxOf(0, contentLength - suffixLength)
                                        byteRange = EpubByteRange(start, contentLength - 1)
                                    }
                                } else {
                                    val start = startGroup.toLongOrNull()
                                    if (start != null) {
                                        // With contentLength 1000, start 100 and no end, the range
                                        // is 100..999. An end of 5000 is cut to 999. A start of
                                        // 1000 or more, or an end before the start, leaves
                                        // byteRange null, and the full body goes out as 200.
                                        val end = if (endGroup.isNotEmpty()) {
                                            endGroup.toLongOrNull()
                                        } else {
                                            contentLength - 1
                                        }
                                        if (end != null) {
                                            if (start < contentLength && end >= start) {
                                                byteRange = EpubByteRange(
                                                    start,
                                                    end.coerceAtMost(contentLength - 1),
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Any parameters are removed from the type, so "text/html; charset=utf-8"
                    // gives "text/html".
                    val mimeType = httpBody.contentType.substringBefore(';').trim()
                    val encoding = httpBody.parseCharset()

                    // For 500..999 of 1000, the stream skips 500 bytes and is limited to 999 - 500
                    // + 1 = 500 bytes, with Content-Range "bytes 500-999/1000".
                    if (byteRange != null) {
                        WebResourceResponse(
                            mimeType,
                            encoding,
                            206,
                            "Partial Content",
                            mapOf(
                                "Accept-Ranges" to "bytes",
                                "Content-Range" to "bytes ${byteRange.first}-${byteRange.last}/$contentLength",
                            ),
                            LimitedInputStream(httpBody.stream.also { it.skip(byteRange.first) }, byteRange.last - byteRange.first + 1),
                        )
                    } else {
                        WebResourceResponse(
                            mimeType,
                            encoding,
                            httpBody.statusCode,
                            when (httpBody.statusCode) {
                                200 -> "OK"
                                404 -> "Not Found"
                                403 -> "Forbidden"
                                else -> "Internal Server Error"
                            },
                            emptyMap(),
                            httpBody.stream,
                        )
                    }
                } else {
                    null
                }
            }

            else -> super.shouldInterceptRequest(view, request)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        val target = this.target
        when (mode) {
            // Mode 0 hides the news view's progress bar on any page finish.
            0 -> {
                (target as NewsBodyView).progressBar.visibility = View.GONE
            }

            2 -> {
                // The captcha's loading indicator is hidden once its page has loaded.
                super.onPageFinished(
                    view,
                    url,
                )
                Log.d(
                    "TurnstileCaptchaView",
                    "Page loaded: $url",
                )
                (target as TurnstileCaptchaView).binding?.loadingIndicator?.visibility = View.GONE
            }

            else -> super.onPageFinished(view, url)
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        val target = this.target
        // Every WebView error is logged. Only main-frame failures reach the captcha's error
        // handler as "load_failed", so subresource errors do not fail the captcha.
        if (mode == 2) {
            super.onReceivedError(view, request, error)
            Log.e("TurnstileCaptchaView", "WebView error: ${error?.description}")
            if (request?.isForMainFrame == true) {
                (target as TurnstileCaptchaView).messageHub.handleTurnstileError("load_failed")
            }
        } else run {
            super.onReceivedError(view, request, error)
        }
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail,
    ): Boolean {
        val target = this.target
        return when (mode) {
            // Returning true tells the WebView the app has handled the lost renderer, so the app
            // process is not killed. The dead view is removed and destroyed only when the news
            // view is not yet ready; setting ready first keeps this to one removal.
            0 -> {
                FirebaseCrashlytics.getInstance().log("NewsBody: html render process gone, crash=" + detail.didCrash())
                val newsView = target as NewsBodyView
                newsView.progressBar.visibility = View.GONE
                if (!newsView.ready) {
                    newsView.ready = true
                    newsView.removeView(view)
                    view?.destroy()
                }
                true
            }

            else -> super.onRenderProcessGone(view, detail)
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        val target = this.target
        when (mode) {
            4 -> {
                if (url != null) {
                    // Loading this exact URL as any resource in the trial page pops the trial
                    // screen off the navigation stack.
                    if (url == "https://reader.bookshop.example/back.action") {
                        NavHostFragment.findNavController(target as TrialFragment).navigateUp()
                    }
                } else {
                    super.onLoadResource(
                        view,
                        url,
                    )
                }
            }

            5 -> {
                // Mode 5 closes the screen when any loaded resource resolves to a ReaderLink, even
                // when it is not a navigation.
                if (url != null && ReaderUrlResolver.resolve(url) is ReaderLink) {
                    Navigation.findNavController(target as WebView).navigateUp()
                } else {
                    super.onLoadResource(
                        view,
                        url,
                    )
                }
            }

            else -> super.onLoadResource(view, url)
        }
    }

    // Decodes %XX escapes as UTF-8; returns the value unchanged when it is malformed
    private fun decodePercentEscapes(value: String): String {
        // Strings with no '%' skip decoding.
        if (!value.contains('%')) {
            return value
        }
        val stream = ByteArrayOutputStream()
        var i = 0
        while (i < value.length) {
            if (value[i] == '%') {
                // A '%' that is not followed by two hex digits, as in "%4" at the end or "%zz",
                // returns the input unchanged.
                val hex = value.substring(i + 1, minOf(i + 3, value.length))
                    .takeIf { it.length == 2 } ?: return value
                val byte = hex.toIntOrNull(16) ?: return value
                stream.write(byte)
                i += 3
            } else {
                // Other characters are copied whole by code point as UTF-8, so a surrogate pair is
                // never split. This lets "%E2%82%AC" sit beside literal text and decode to one
                // character.
                val next = Character.charCount(value.codePointAt(i)) + i
                stream.write(value.substring(i, next).toByteArray(Charsets.UTF_8))
                i = next
            }
        }
        return try {
            // newDecoder reports malformed input instead of replacing it, so a byte sequence that
            // is not valid UTF-8, such as a lone %FF, falls back to the original string.
            Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(stream.toByteArray())).toString()
        } catch (e: CharacterCodingException) {
            value
        }
    }
}
