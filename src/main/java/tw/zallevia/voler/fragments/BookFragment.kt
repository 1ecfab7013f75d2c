/*
 * Shows one book's detail screen for the current site and runs the login prompt used when
 * borrowing. onCreate reads the book ID from the arguments and the site and its account from
 * SiteSession and the application's binding repository. When a cellular, Wi-Fi or Ethernet network
 * is up, it launches a signed load in the view model's scope. onCreateView builds
 * FragmentBookBinding view by view, and onViewCreated wires LiveData observers and click
 * listeners, most of them through BookFragmentCallback or BookFragmentClickListener with a kind
 * number that leads back to this fragment. updateLoginPrompt reads loginMode, collapsed and
 * siteId, so onCreate must have set siteId and onCreateView must have built binding before it
 * runs.
 */
package tw.zallevia.voler.fragments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.fragment.findNavController
import app.announcement.AccountInputMode
import app.announcement.UrlUtils
import app.ui.ActionToCategoryBook
import app.util3.FragmentUtils
import tw.zallevia.voler.protocols.TclBookCategory
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import app.ui.BookFragmentCallback
import app.ui.BookFragmentClickListener
import app.ui.BookShareAction
import app.ui.CopyTextClickListener
import app.ui.KeyEnterListener
import app.ui.PageListLambda
import callbacks.FragmentBackCallback
import app.ui.FunctionObserver
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import androidx.viewbinding.ViewBindings
import tw.zallevia.voler.databinding.ComponentBlinkLoadingBinding
import tw.zallevia.voler.databinding.FragmentBookBinding
import tw.zallevia.voler.R
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.protocols.TclBookTags
import utils.AppUtils
import app.sync.LoadingPulse
import app.sync.RequestSigner
import utils.PendingRequest
import utils.SiteSession
import app.book.BookViewModel
import viewmodel.LoadBookJob

/**
 * siteId and bookId are lateinit; they stay unset when onCreate gets no arguments or finds no
 * current site, and any member that reads them then throws UninitializedPropertyAccessException.
 */
class BookFragment : Fragment() {

    /**
     * Stays null until onCreateView finds every required view; the many binding!! reads below
     * assume that has happened.
     */
    var binding: FragmentBookBinding? = null
    lateinit var siteId: String
    lateinit var bookId: String
    /**
     * Stays null when the application instance is missing or the repository has no binding for
     * this account and site.
     */
    var siteAccountId: String? = null
    /**
     * Only matters in Collapsible mode, where true shows the account field and hides the
     * switch-account button.
     */
    var collapsed = false
    var pendingRequest: PendingRequest? = null

    /**
     * Cleared by removeOverlay, which also cancels its running animation before detaching it.
     */
    var overlayView: ComposeView? = null
    // The skeleton loaders' colour pulse while the book loads (BookFragmentCallback kinds 1 and 8).
    var composeScope: LoadingPulse? = null

    /**
     * The fragment-scoped view model is created lazily on first access.
     */
    val viewModel: BookViewModel by viewModels()
    /**
     * With the Fixed default, updateLoginPrompt hides the account field and the switch-account
     * button and asks only for the card's password.
     */
    var loginMode = AccountInputMode.Fixed
    /**
     * Registered with the activity's back dispatcher in onViewCreated, bound to the view
     * lifecycle.
     */
    val backPressedCallback = FragmentBackCallback(7, this, false)

    // Lays out the given categories in a wrapping row, spaced 8 apart both ways; a chip opens
    // that category's book list.
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    @NonRestartableComposable
    @JvmName("ComposeBookContent")
    fun renderChipFlow(list: List<*>, textColor: ComposeColor) {
        val composer = currentComposer
        // This group is opened with a fixed key and must be closed by endRestartGroup below, so no
        // early return may be placed between the two calls.
        composer.startRestartGroup(-300291796)
        // The chip background is read from a colour resource during composition, so one colour is
        // shared by every chip.
        val chipColor = colorResource(2131034823)
        val spacing = 8.dp
        // Chips wrap onto new rows when the width runs out, with an 8dp gap between chips and
        // between rows.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(spacing), verticalArrangement = Arrangement.spacedBy(spacing)) {
            // Elements that are not TclBookCategory are skipped, so a mixed or empty list gives
            // fewer chips or none, without an error.
            for (category in list.filterIsInstance<TclBookCategory>()) {
                // Each chip's label is category.child, and its click passes category.id and that
                // same label to ActionToCategoryBook through FragmentUtils.safeNavigate.
                Text(category.child,
                        Modifier.background(chipColor, RoundedCornerShape(15.dp))
                                .clickable { FragmentUtils.safeNavigate(findNavController(), ActionToCategoryBook(category.id, category.child)) }
                                .padding(15.dp, 5.dp),
                        color = textColor, fontSize = 14.sp)
            }
        }
        // A recomposition of this group replays the call through PageListLambda.
        composer.endRestartGroup()?.updateScope(PageListLambda(this, list, textColor.value.toLong(), 0))
    }

    // Lays out one colored label per tag in a row, spaced 10 apart.
    @Composable
    fun renderTagRow(list: List<TclBookTags>) {
        // The same value sets the corner radius and the side padding: 15dp rounded corners, 15dp
        // left and right, and 5dp top and bottom.
        val padding = 15.dp
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            for (tags in list) {
                // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for anything else; for example, "#FF0000" becomes
                // opaque red and is wrapped as a Compose colour.
                val foregroundColor = ComposeColor(Color.parseColor(tags.tagStyle.foregroundColor))
                val backgroundColor = ComposeColor(Color.parseColor(tags.tagStyle.backgroundColor))
                Text(tags.label, Modifier.background(backgroundColor, RoundedCornerShape(padding)).padding(padding, 5.dp),
                        color = foregroundColor, fontSize = 14.sp)
            }
        }
    }

    /**
     * Picks the prompt and which controls show. InputRequired shows the account field and hides
     * the switch button. Collapsible with collapsed false hides the field and shows the switch
     * button. Collapsible with collapsed true shows the field and hides the button. Fixed hides
     * both and asks for the card's password.
     */
    fun updateLoginPrompt() {
        val mode = loginMode
        val shouldShowInput = mode == AccountInputMode.InputRequired || (mode == AccountInputMode.Collapsible && collapsed)
        // Throws NullPointerException if called before onCreateView has built the binding.
        val viewBinding = binding!!
        var prompt = ""
        // Makes sure the view model exists before the binding lookup.
        viewModel
        if (shouldShowInput) {
            // If no binding is found for siteId, the prompt stays empty and the text view is
            // cleared.
            val siteInfo = BookViewModel.findBinding(siteId)
            if (siteInfo != null) {
                prompt = "請輸入「${siteInfo.siteName}」的帳號與密碼。"
            }
        } else {
            val siteInfo = BookViewModel.findBinding(siteId)
            if (siteInfo != null) {
                // The login account ID and the site account ID go through UrlUtils.stripScheme,
                // and the result is formatted by AppUtils.formatCardNumber for the password
                // prompt.
                val masked = UrlUtils.stripScheme(siteInfo.loginAccountId, siteInfo.siteAccountId)
                prompt = "請輸入「${siteInfo.siteName}」借閱證 ${AppUtils.formatCardNumber(masked)} 的密碼"
            }
        }
        viewBinding.siteLoginPromptText.text = prompt
        // The account field follows shouldShowInput, so the field is shown exactly when the prompt
        // asks for both account and password.
        binding!!.siteAccountLayout.visibility = if (shouldShowInput) View.VISIBLE else View.GONE
        // The switch-account button shows only in Collapsible mode while collapsed is still false;
        // any other mode, or a collapsed Collapsible state, hides it.
        binding!!.siteLoginSwitchAccountButton.visibility =
                if (loginMode != AccountInputMode.Collapsible || collapsed) View.GONE else View.VISIBLE
    }

    /**
     * Can be called any number of times: when there is no overlay nothing happens, and afterwards
     * overlayView is null.
     */
    fun removeOverlay() {
        overlayView?.apply {
            // The animation is cancelled first so that nothing keeps running on a view that is
            // about to be detached.
            animate().cancel()
            (parent as? ViewGroup)?.removeView(this)
        }
        overlayView = null
    }

    /**
     * The cover frame is clickable and focusable, and the zoom icon is shown, only while the view
     * model reports a cover image URL.
     */
    fun updateActionState() {
        val hasCode = viewModel.getCoverImageUrl() != null
        binding!!.bookCoverZoomIcon.visibility = if (!hasCode) View.GONE else View.VISIBLE
        binding!!.bookCoverFrame.isClickable = hasCode
        binding!!.bookCoverFrame.isFocusable = hasCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            // getString returns null for a missing key, and null.toString() gives the text "null",
            // so bookId becomes "null" rather than staying unset; with no arguments at all, bookId
            // stays unset.
            bookId = arguments.getString("bookId").toString()
        }

        // The site session is reloaded before currentSiteId is read, so the site is taken from the
        // current session state.
        SiteSession.reload()
        val firstSiteId = SiteSession.currentSiteId()
        if (firstSiteId != null) {
            siteId = firstSiteId
            val application = TaiwanCloudLibraryApplication.instance
            if (application != null) {
                val repository = application.bindingRepository
                // The !! throws if no user ID has been published yet; the value is then cast to
                // String for the repository lookup.
                val loginAccountId = application.accountState.userIdLive.value!!
                val bySite = repository.getBySite(loginAccountId as String, firstSiteId)
                if (bySite != null) {
                    siteAccountId = bySite.siteAccountId
                }
            }
            // Book and site IDs are copied into locals so that the signature and the job both use
            // the same pair.
            val bookViewModel = viewModel
            val currentBookId = bookId
            // This flag is set to true before the network check, so its observer (callback kind 1)
            // receives true even when no load is started.
            bookViewModel.detailLiveDataA.value = true

            // Any exception thrown while checking connectivity or starting the job is caught here,
            // and onCreate ends without a load.
            try {
                val context: Context? = TaiwanCloudLibraryApplication.instance
                if (context != null) {
                    val connectivityManager = context.applicationContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // When there is no active network, getNetworkCapabilities gets null and
                    // returns null, and the load is skipped.
                    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    // A load starts only over cellular, Wi-Fi or Ethernet; a network with none of
                    // these transports, such as Bluetooth only, does not start one.
                    if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        // The signed text is the fixed template followed by the site ID and then
                        // the book ID, so each site and book pair gets its own signature.
                        val signature = RequestSigner.sign(
                                "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + firstSiteId + currentBookId)
                        // The job runs in viewModelScope, so it is cancelled when the view model
                        // is cleared, not when the fragment's view is destroyed; it receives the
                        // IDs, the signature's fields and the view model.
                        bookViewModel.viewModelScope.launch(block = LoadBookJob(firstSiteId, currentBookId,
                                signature.accountId, signature.model, signature.deviceId, signature.timestamp,
                                signature.secret, bookViewModel))
                        // Returns right after the launch, since nothing else in onCreate needs to
                        // run.
                        return
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The layout is inflated with attachToRoot false, so the container only provides layout
        // parameters and the fragment manager attaches the view later.
        val view = inflater.inflate(2131492947, container, false)

        // Each lookup records its ID first, so the first missing view can be reported by name.
        var id = 2131296461
        // A failed lookup leaves the run block through return@run, which skips creating the
        // binding and goes to the exception below with id still holding the failed view.
        run {
            val composeView = ViewBindings.findChildViewById<View>(view, 2131296461) as ComposeView? ?: return@run
            id = 2131296462
            val imageView = ViewBindings.findChildViewById<View>(view, 2131296462) as ImageView? ?: return@run
            id = 2131296463
            val firstIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296463) ?: return@run
            // The included skeleton layout is wrapped in its own ComponentBlinkLoadingBinding, and
            // the same is done for each include root below.
            val firstInclude = ComponentBlinkLoadingBinding.bind(firstIncludeRoot)
            id = 2131296464
            val emailRow = ViewBindings.findChildViewById<View>(view, 2131296464) as FrameLayout? ?: return@run
            id = 2131296465
            val deleteButton = ViewBindings.findChildViewById<View>(view, 2131296465) as ImageView? ?: return@run
            id = 2131296467
            val scrollView = ViewBindings.findChildViewById<View>(view, 2131296467) as ScrollView? ?: return@run
            id = 2131296469
            val exportButton = ViewBindings.findChildViewById<View>(view, 2131296469) as HeaderView? ?: return@run
            id = 2131296470
            val loadingSpinnerView = ViewBindings.findChildViewById<View>(view, 2131296470) as LoadingSpinnerView? ?: return@run
            id = 2131296471
            val frameLayout = ViewBindings.findChildViewById<View>(view, 2131296471) as FrameLayout? ?: return@run
            id = 2131296477
            val secondComposeView = ViewBindings.findChildViewById<View>(view, 2131296477) as ComposeView? ?: return@run
            id = 2131296478
            val secondIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296478) ?: return@run
            val secondInclude = ComponentBlinkLoadingBinding.bind(secondIncludeRoot)
            id = 2131296479
            val textView = ViewBindings.findChildViewById<View>(view, 2131296479) as TextView? ?: return@run
            id = 2131296563
            val closeButton = ViewBindings.findChildViewById<View>(view, 2131296563) as LinearLayout? ?: return@run
            id = 2131296564
            val secondImageView = ViewBindings.findChildViewById<View>(view, 2131296564) as ImageView? ?: return@run
            id = 2131296565
            val secondTextView = ViewBindings.findChildViewById<View>(view, 2131296565) as TextView? ?: return@run
            id = 2131296611
            val linearLayout = ViewBindings.findChildViewById<View>(view, 2131296611) as LinearLayout? ?: return@run
            id = 2131296612
            val thirdTextView = ViewBindings.findChildViewById<View>(view, 2131296612) as TextView? ?: return@run
            id = 2131296622
            val thirdIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296622) ?: return@run
            val thirdInclude = ComponentBlinkLoadingBinding.bind(thirdIncludeRoot)
            id = 2131296623
            val fourthTextView = ViewBindings.findChildViewById<View>(view, 2131296623) as TextView? ?: return@run
            id = 2131296680
            val coverImageView = ViewBindings.findChildViewById<View>(view, 2131296680) as ImageView? ?: return@run
            id = 2131296681
            val coverBackground = ViewBindings.findChildViewById<View>(view, 2131296681) as LinearLayout? ?: return@run
            id = 2131296682
            val emailImageView = ViewBindings.findChildViewById<View>(view, 2131296682) as TextView? ?: return@run
            id = 2131296683
            val secondFrameLayout = ViewBindings.findChildViewById<View>(view, 2131296683) as FrameLayout? ?: return@run
            id = 2131296684
            val fourthIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296684) ?: return@run
            val fourthInclude = ComponentBlinkLoadingBinding.bind(fourthIncludeRoot)
            id = 2131296685
            val coverDescription = ViewBindings.findChildViewById<View>(view, 2131296685) as TextView? ?: return@run
            id = 2131296742
            val fifthIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296742) ?: return@run
            val fifthInclude = ComponentBlinkLoadingBinding.bind(fifthIncludeRoot)
            id = 2131296743
            val fifthTextView = ViewBindings.findChildViewById<View>(view, 2131296743) as TextView? ?: return@run
            id = 2131296747
            val sixthIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296747) ?: return@run
            val sixthInclude = ComponentBlinkLoadingBinding.bind(sixthIncludeRoot)
            id = 2131296803
            val accountMenuItem = ViewBindings.findChildViewById<View>(view, 2131296803) as LinearLayout? ?: return@run
            id = 2131296804
            val sixthTextView = ViewBindings.findChildViewById<View>(view, 2131296804) as TextView? ?: return@run
            id = 2131296808
            val exportDeviceInput = ViewBindings.findChildViewById<View>(view, 2131296808) as ImageView? ?: return@run
            id = 2131296809
            val decimalEntryBackground = ViewBindings.findChildViewById<View>(view, 2131296809) as LinearLayout? ?: return@run
            id = 2131296810
            val exportDeviceButton = ViewBindings.findChildViewById<View>(view, 2131296810) as TextView? ?: return@run
            id = 2131296811
            val thirdFrameLayout = ViewBindings.findChildViewById<View>(view, 2131296811) as FrameLayout? ?: return@run
            id = 2131296812
            val seventhIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296812) ?: return@run
            val seventhInclude = ComponentBlinkLoadingBinding.bind(seventhIncludeRoot)
            id = 2131296813
            val exportDeviceValue = ViewBindings.findChildViewById<View>(view, 2131296813) as TextView? ?: return@run
            id = 2131296818
            val toggleSwitch = ViewBindings.findChildViewById<View>(view, 2131296818) as Switch? ?: return@run
            id = 2131296820
            val eighthIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131296820) ?: return@run
            val eighthInclude = ComponentBlinkLoadingBinding.bind(eighthIncludeRoot)
            id = 2131296821
            val seventhTextView = ViewBindings.findChildViewById<View>(view, 2131296821) as TextView? ?: return@run
            id = 2131297055
            val ninthIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131297055) ?: return@run
            val ninthInclude = ComponentBlinkLoadingBinding.bind(ninthIncludeRoot)
            id = 2131297056
            val eighthTextView = ViewBindings.findChildViewById<View>(view, 2131297056) as TextView? ?: return@run
            id = 2131297057
            val tenthIncludeRoot = ViewBindings.findChildViewById<View>(view, 2131297057) ?: return@run
            val tenthInclude = ComponentBlinkLoadingBinding.bind(tenthIncludeRoot)
            id = 2131297058
            val ninthTextView = ViewBindings.findChildViewById<View>(view, 2131297058) as TextView? ?: return@run
            id = 2131297067
            val bookInfoRow = ViewBindings.findChildViewById<View>(view, 2131297067) as LinearLayout? ?: return@run
            id = 2131297068
            val thirdImageView = ViewBindings.findChildViewById<View>(view, 2131297068) as ImageView? ?: return@run
            id = 2131297069
            val tenthTextView = ViewBindings.findChildViewById<View>(view, 2131297069) as TextView? ?: return@run
            id = 2131297158
            val fourthFrameLayout = ViewBindings.findChildViewById<View>(view, 2131297158) as FrameLayout? ?: return@run
            id = 2131297159
            val eleventhTextView = ViewBindings.findChildViewById<View>(view, 2131297159) as TextView? ?: return@run
            id = 2131297184
            val accountEditText = ViewBindings.findChildViewById<View>(view, 2131297184) as TextInputEditText? ?: return@run
            id = 2131297185
            val exportRow = ViewBindings.findChildViewById<View>(view, 2131297185) as TextInputLayout? ?: return@run
            id = 2131297188
            val downloadButton = ViewBindings.findChildViewById<View>(view, 2131297188) as TextView? ?: return@run
            id = 2131297189
            val fifthFrameLayout = ViewBindings.findChildViewById<View>(view, 2131297189) as FrameLayout? ?: return@run
            id = 2131297191
            val passwordText = ViewBindings.findChildViewById<View>(view, 2131297191) as TextView? ?: return@run
            id = 2131297192
            val statsButton = ViewBindings.findChildViewById<View>(view, 2131297192) as TextView? ?: return@run
            id = 2131297193
            val switchAccountButton = ViewBindings.findChildViewById<View>(view, 2131297193) as TextView? ?: return@run
            id = 2131297195
            val exportPasswordInput = ViewBindings.findChildViewById<View>(view, 2131297195) as TextInputEditText? ?: return@run
            id = 2131297196
            val passwordLayout = ViewBindings.findChildViewById<View>(view, 2131297196) as TextInputLayout? ?: return@run
            id = 2131297341
            val syncButton = ViewBindings.findChildViewById<View>(view, 2131297341) as LinearLayout? ?: return@run

            // The layout root must be a FrameLayout, or this cast throws ClassCastException.
            val root = view as FrameLayout
            // The arguments are positional and must stay in the order of FragmentBookBinding's
            // constructor; swapping two views of the same type would still compile but attach the
            // wrong views.
            binding = FragmentBookBinding(root, composeView, imageView, firstInclude, emailRow, deleteButton,
                    scrollView, exportButton, loadingSpinnerView, frameLayout, secondComposeView, secondInclude,
                    textView, closeButton, secondImageView, secondTextView, linearLayout, thirdTextView,
                    thirdInclude, fourthTextView, coverImageView, coverBackground, emailImageView,
                    secondFrameLayout, fourthInclude, coverDescription, fifthInclude, fifthTextView,
                    sixthInclude, accountMenuItem, sixthTextView, exportDeviceInput, decimalEntryBackground,
                    exportDeviceButton, thirdFrameLayout, seventhInclude, exportDeviceValue, toggleSwitch,
                    eighthInclude, seventhTextView, ninthInclude, eighthTextView, tenthInclude, ninthTextView,
                    bookInfoRow, thirdImageView, tenthTextView, fourthFrameLayout, eleventhTextView,
                    accountEditText, exportRow, downloadButton, fifthFrameLayout, passwordText, statsButton,
                    switchAccountButton, exportPasswordInput, passwordLayout, syncButton)
            return root
        }
        // getResourceName turns the recorded ID into its resource name for the error message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The overlay is detached together with the view hierarchy, so it is not left attached to
        // a destroyed parent.
        removeOverlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // is registered again if the view is recreated.
        viewModel.loadingLiveData.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 6), 2))
        viewModel.detailLiveDataA.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 1), 2))
        viewModel.bookLiveData.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 3), 2))
        viewModel.detailLiveDataC.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 2), 2))
        viewModel.detailLiveDataB.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 9), 2))
        viewModel.reloginLiveData.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 4), 2))
        viewModel.borrowFailedLiveData.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 0), 2))
        viewModel.rentSucceededLiveData.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 5), 2))

        // The header's share action goes through BookShareAction, not through the numbered click
        // listener.
        binding!!.bookHeader.setShareListener(BookShareAction(this, 0))
        binding!!.rentButton.setOnClickListener(BookFragmentClickListener(this, 1))

        viewModel.rentPreparedLiveData.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 7), 2))

        // The copy listener receives the ISBN text, its label, its icon and a Runnable that sets
        // the icon back to placeholder_icon.
        binding!!.isbnCopyLayout!!.setOnClickListener(
                CopyTextClickListener(
                        binding!!.isbnText, this,
                        binding!!.isbnLabel,
                        binding!!.isbnCopyIcon,
                        binding!!.isbnCopyIcon.let { icon -> Runnable { icon.setImageResource(R.drawable.placeholder_icon) } }
                )
        )

        // The eISBN row is wired the same way as the ISBN row, using its own text, label and icon.
        binding!!.eisbnCopyLayout!!.setOnClickListener(
                CopyTextClickListener(
                        binding!!.eisbnText, this,
                        binding!!.eisbnLabel,
                        binding!!.eisbnCopyIcon,
                        binding!!.eisbnCopyIcon.let { icon -> Runnable { icon.setImageResource(R.drawable.placeholder_icon) } }
                )
        )

        // Passing viewLifecycleOwner means the dispatcher removes the callback when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        binding!!.bookCoverFrame!!.setOnClickListener(
            BookFragmentClickListener(
                this, 7
            )
        )

        // Sets the cover's starting state from the view model before the coverLiveData observer is
        // registered.
        updateActionState()

        viewModel.coverLiveData.observe(viewLifecycleOwner, FunctionObserver(BookFragmentCallback(this, 10), 2))

        binding!!.introLayout.setOnClickListener(BookFragmentClickListener(this, 0))
        binding!!.trialButton.setOnClickListener(BookFragmentClickListener(this, 2))
        binding!!.collectButton.setOnClickListener(BookFragmentClickListener(this, 3))

        binding!!.siteLoginSubmitButton.setOnClickListener(BookFragmentClickListener(this, 4))
        binding!!.siteLoginCancelButton.setOnClickListener(BookFragmentClickListener(this, 5))
        // The switch-account label ("log in with another account instead") is set here in code,
        // not in the layout.
        binding!!.siteLoginSwitchAccountButton!!.text = "改用其他帳號登入"
        binding!!.siteLoginSwitchAccountButton!!.setOnClickListener(BookFragmentClickListener(this, 6))
        // The password field gets a key listener so that a key press there is handled by
        // KeyEnterListener.
        binding!!.sitePasswordInput.setOnKeyListener(KeyEnterListener(this, 0))
    }
}
