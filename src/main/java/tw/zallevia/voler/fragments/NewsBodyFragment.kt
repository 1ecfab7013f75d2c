/*
 * Shows one news item as a subject line, a body and an optional link button, and rebuilds the
 * whole column on every render. onCreateView binds the required views. onViewCreated adds a
 * listener that calls renderBody whenever the container width differs from lastWidth, observes the
 * view model state and starts the load. renderBody reads the current state each time, destroys any
 * previous WebView container, then adds the subject and the view for the state. Links from the
 * renderer and the WebView go through open, and onDestroyView destroys the WebView before the
 * binding is cleared.
 */
package tw.zallevia.voler.fragments

import app.collections.CallbackDispatcher
import app.core2.ActionDispatcher
import app.newsbody.EmptyContent
import app.newsbody.HtmlState
import app.newsbody.LoadedState
import app.newsbody.NativeState
import app.newsbody.NewsBodyParagraph
import app.newsbody.NewsBodyRenderer
import app.newsbody.NewsBodyStyle
import app.newsbody.NewsBodyStyledLine
import app.newsbody.NewsBodyStyledRun
import app.newsbody.NewsBodyView
import app.newsbody.NewsBodyViewModel
import app.newsbody.NewsColors
import app.newsbody.ViewState
import app.sync.RequestSigner
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.NewsBodyFragmentArgs
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import app.util4.parseRichContent
import kotlin.math.roundToInt
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.databinding.FragmentNewsBodyBinding

/**
 * News body screen: the subject, then the body (native blocks or a WebView),
 * then an optional link button.
 */
class NewsBodyFragment : Fragment() {
    private var _binding: FragmentNewsBodyBinding? = null
    /**
     * Throws when called outside the span from onCreateView to onDestroyView, so renderBody checks
     * _binding first.
     */
    private val binding get() = _binding!!

    val siteConfig: NewsBodyFragmentArgs by navArgs()
    private val viewModel: NewsBodyViewModel by viewModels()
    /**
     * The WebView container of the current body. It is destroyed on every
     * re-render and in [onDestroyView].
     */
    private var webContainer: NewsBodyView? = null
    /** Container width of the last render. */
    private var lastWidth = 0

    /**
     * Rounds to the nearest pixel, so 24dp at density 2.75 gives 66px.
     */
    fun Float.dpToPx(): Int = (this * resources.displayMetrics.density).roundToInt()

    /** Renders the subject and the body for the current container width. */
    fun renderBody() {
        // The layout listener or the state observer can fire after the view is gone, and the
        // render is then skipped.
        val b = if (_binding != null) binding else return
        val width = (b.container as FrameLayout).width
        // Before the first layout the width is 0, and lastWidth keeps its old value, so the next
        // layout with a real width still passes the listener's check.
        if (width <= 0) return
        // Recorded before building views, so layout changes that keep the same width, such as a
        // height change caused by this render, do not start another render.
        lastWidth = width
        val density = resources.displayMetrics.density
        val maxContentWidth = 800f * density
        // Caps content at 800dp: a 2400px container at density 2 is 1200dp wide, so the content
        // becomes 1600px.
        val contentWidth = Math.min(width.toFloat(), maxContentWidth)
        // Chosen on content width in dp: 1600px at density 2 is 800dp and gets LARGE, while 1080px
        // at density 3 is 360dp and gets DEFAULT.
        val footerStyle = if (
            (contentWidth / density) >= 768f
        ) {
            NewsBodyStyle.LARGE
        } else {
            NewsBodyStyle.DEFAULT
        }
        // When nothing has loaded, palette is null and NewsColors gets null.
        val palette = (viewModel.state.value as? LoadedState)?.news?.palette
        val colors = NewsColors(palette)
        val context = requireContext()
        val view = NewsBodyRenderer(context, footerStyle, colors, ::open)
        val content = b.column as LinearLayout

        // Setting ready marks the container as torn down, so a second render or onDestroyView
        // skips it. Loading stops, then the WebView is detached and then destroyed.
        webContainer?.let { prev ->
            if (!prev.ready) {
                prev.ready = true
                val wv = prev.webView
                wv.stopLoading()
                prev.removeView(wv)
                wv.destroy()
            }
        }
        webContainer = null
        // Clearing the column first means each render starts empty and views are never added
        // twice.
        content.removeAllViews()

        val contentParams = content.layoutParams
        // Only the column is narrowed to the capped width; the container keeps the full width.
        contentParams.width = contentWidth.roundToInt()
        content.layoutParams = contentParams

        // Reserve the header image's height, scaled to the full width, plus
        // padding above the content.
        val headerHeight = ContextCompat.getDrawable(requireContext(), 2131165329)
            ?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 }
            ?.let { width * it.intrinsicHeight / it.intrinsicWidth }
            ?: 0
        // Top padding is 24dp plus the scaled header height. A 360x120 drawable at width 1080
        // gives 1080*120/360 = 360, so at density 2.75 the padding is 66 + 360 = 426px. Integer
        // division drops any fraction, and the bottom padding is kept.
        content.setPadding(0, 24.0f.dpToPx() + headerHeight, 0, content.paddingBottom)

        // Page background from the palette.
        (b.scrollView as NestedScrollView).setBackgroundColor(colors.background)

        // Subject line. Falls back to the arguments' subject when the loaded
        // item has none.
        val item = (viewModel.state.value as? LoadedState)?.news
        val subject = item?.subject ?: siteConfig.getSubject()
        val rawColor = item?.color ?: siteConfig.getColor()
        // Color.parseColor throws IllegalArgumentException on text it can't read. That case and a
        // null color both fall back to the palette's subject color.
        val color = rawColor?.let { try { Color.parseColor(it) } catch (e: IllegalArgumentException) { null } } ?: colors.subjectColor
        val horizontalPadding = footerStyle.pagePaddingX
        val footerPadding = horizontalPadding.dpToPx()
        val textSize = footerStyle.title
        // An empty subject gets no styled run, but its paragraph with one zero-length line is
        // still added.
        val subjectRuns: List<NewsBodyStyledRun> = if (subject.isEmpty()) {
            emptyList()
        } else {
            // One run covers the whole subject, from 0 to its length, at the style's title size.
            listOf(NewsBodyStyledRun(0, subject.length, textSize, true, false, 0.0f, color, null))
        }
        val subjectLines = listOf(NewsBodyStyledLine(0, subject.length, false, 0.0f, null))
        val subjectView = view.createParagraph(
            NewsBodyParagraph(subject, textSize, 1.4f, subjectLines, subjectRuns, emptyList())
        )
        // Mark the subject as an accessibility heading.
        ViewCompat.setAccessibilityHeading(subjectView, true)
        content.addView(subjectView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = footerPadding
            rightMargin = footerPadding
            bottomMargin = 16.0f.dpToPx()
        })

        // A state with no value yet is shown as Loading, so a progress bar appears before the
        // first result.
        val loadState = viewModel.state.value ?: ViewState.Loading

        when (loadState) {
            ViewState.Loading -> {
                content.addView(ProgressBar(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        topMargin = view.dpToPx(40f)
                    }
                })
            }

            ViewState.NotFound -> {
                val msg = getString(2131951968)
                // Not-found shows a message without a button label and with an action that does
                // nothing.
                content.addView(view.createMessage(msg, null) {})
            }

            ViewState.Failed -> {
                val msg = getString(2131951966)
                val retryLabel = getString(2131951969)
                // Retry only asks the view model to reload; the new state comes back through the
                // observer, which renders again.
                content.addView(view.createMessage(msg, retryLabel) { viewModel.reload() })
            }

            is LoadedState -> {
                val news = loadState.news
                // The presentation chooses between native blocks, a WebView and no body.
                val presentation = news.presentation()
                when (presentation) {
                    is NativeState -> {
                        content.addView(view.createDocument(presentation.document))
                    }

                    is HtmlState -> {
                        // Creating the WebView can throw. On failure the error is
                        // reported and the body is rendered natively instead.
                        val nestedWebView: NewsBodyView? =
                            try {
                                NewsBodyView(
                                    requireContext(),
                                    presentation.html,
                                    ::open
                                )
                            } catch (e: Exception) {
                                FirebaseCrashlytics.getInstance().apply {
                                    setCustomKey("error_type", "news_body_webview_unavailable")
                                    log("NewsBody: WebView unavailable for ${siteConfig.getSiteId()}/${siteConfig.getNewsId()}")
                                    recordException(e)
                                }
                                null
                            }

                        if (nestedWebView != null) {
                            // Kept so the next render or onDestroyView can destroy this WebView.
                            webContainer = nestedWebView
                            val params = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            content.addView(nestedWebView, params)
                        } else {
                            val rawBody = news.body
                            // If parsing returns null, nothing is added under the subject.
                            val body = parseRichContent(
                                news.paletteColorNames,
                                rawBody
                            )
                            body?.let { content.addView(view.createDocument(it)) }
                        }
                    }

                    // With no body, the link button below gets a top margin of 0.
                    EmptyContent -> {}

                    else -> throw NoWhenBranchMatchedException()
                }

                // Optional link button under the body.
                news.linkButton?.let { btn ->
                    val label = getString(2131951967)
                    val buttonView = view.createButton(label, ActionDispatcher(12, this, btn))
                    val layoutParams = buttonView.layoutParams as LinearLayout.LayoutParams
                    val bStyle = horizontalPadding.dpToPx()
                    // Directly under the subject, the subject's own 16dp bottom margin is the only
                    // gap above the button.
                    layoutParams.topMargin = if (presentation == EmptyContent) {
                        0
                    } else {
                        footerStyle.buttonMargin.dpToPx()
                    }
                    layoutParams.leftMargin = bStyle
                    layoutParams.rightMargin = bStyle
                    content.addView(buttonView, layoutParams)
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Opens a link from the news body, only while this screen is the current
     * destination. Unsupported links are logged; links that can't be opened
     * show a toast.
     *
     * The subject comes from the loaded item, or from the arguments when the
     * item has none.
     */
    fun open(url: String) {
        val controller = NavHostFragment.findNavController(this)
        val destination = controller.currentDestination
        // Links are ignored unless this screen is the current destination, for example a second
        // tap after navigation has already moved on.
        if (destination != null && destination.id == R.id.fragment_news_body) {
            val siteId = siteConfig.getSiteId()
            // A null result means the URL is not supported. It is logged and nothing opens.
            val link = RequestSigner.createNewsLink(url, siteId)
            if (link == null) {
                FirebaseCrashlytics.getInstance().log(
                    "NewsBody: unsupported link $url"
                )
                return
            }

            val item = (viewModel.state.value as? LoadedState)?.news
            val subject = item?.subject ?: siteConfig.getSubject()
            val delivered = RequestSigner.openNewsLink(
                controller,
                link,
                subject
            )
            // openNewsLink reports whether it delivered the link, and false shows a short toast.
            if (!delivered) {
                Toast.makeText(
                    requireContext(),
                    2131951761,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492967, container, false)
        // Tracks the view being checked, so the exception names the first required child that is
        // missing; the checks run in order: frame, header, column, scroll.
        var missingId = 2131296964
        val frame: FrameLayout? = ViewBindings.findChildViewById(view, 2131296964)
        if (frame != null) {
            missingId = 2131296965
            val header: HeaderView? = ViewBindings.findChildViewById(view, 2131296965)
            if (header != null) {
                missingId = 2131296966
                val column: LinearLayout? = ViewBindings.findChildViewById(view, 2131296966)
                if (column != null) {
                    missingId = 2131296967
                    val scroll: NestedScrollView? = ViewBindings.findChildViewById(view, 2131296967)
                    if (scroll != null) {
                        val root = view as FrameLayout
                        // The binding keeps the root, frame, column and scroll view. The header is
                        // checked but not stored.
                        _binding = FragmentNewsBodyBinding(root, frame, column, scroll)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        // Destroy the WebView before the view is torn down.
        webContainer?.let { wv ->
            if (!wv.ready) {
                wv.ready = true
                val rwv = wv.webView
                rwv.stopLoading()
                wv.removeView(rwv)
                rwv.destroy()
            }
        }
        // Cleared so the next view's first render does not try to tear down a WebView that is
        // already destroyed.
        webContainer = null
        super.onDestroyView()
        // Set to null last; any later renderBody call then returns at its binding check.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reset so the first layout of a new view renders even at the same width as the old view.
        lastWidth = 0
        val activeBinding = binding
        (activeBinding.container as FrameLayout).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            // Re-renders when the container width changes.
            if (v.width != lastWidth) renderBody()
        }
        // Tied to viewLifecycleOwner, so state stops arriving once the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner, Observer { CallbackDispatcher(this, 25)(it) })
        val siteId = siteConfig.getSiteId()
        // Starts a load each time the view is created, using the news and site ids from the
        // arguments.
        viewModel.load(siteConfig.getNewsId(), siteId)
    }
}
