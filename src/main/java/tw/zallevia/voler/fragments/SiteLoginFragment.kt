/*
 * Builds the login screen for one site whose id arrives in the fragment arguments. onCreate reads
 * the id, and onCreateView verifies the required views and collects them into a SiteLoginViews
 * holder. onViewCreated loads that site's stored profile into the activity-shared view model and
 * observes it, along with a captcha id. While started, the fragment holds one
 * announcement-controller token for its site, issued in onStart with a back action and revoked in
 * onStop.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.book.CaptchaViewModel
import app.init.CallbackFunction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import androidx.viewbinding.ViewBindings
import app.common.CoroutineUtils
import app.ui.FunctionObserver
import site.SiteLoginViews
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView
import tw.zallevia.voler.protocols.TclChateauxProfile
import tw.zallevia.voler.viewModels.SiteLoginViewModel
import app.ui.LoginActionCallback
import app.ui.SiteLoginPromptCallback

// Title: 帳號登入(含服務說明)
// Description: Fragment
class SiteLoginFragment : Fragment() {

    // index
    lateinit var siteId: String
    /**
     * Set once in onCreateView and read with !! in onViewCreated, which runs only after
     * onCreateView returned.
     */
    var binding: SiteLoginViews? = null
    /**
     * Key from issueToken for siteId. It is non-null only between onStart and onStop.
     */
    private var siteCallbackKey: String? = null


    // instance 獲取 activity 中的 viewModel
    private val siteLoginViewModel: SiteLoginViewModel by viewModels({ requireActivity() })
    // 驗證碼
    val captchaViewModel: CaptchaViewModel = CaptchaViewModel.getInstance()


    // function
    // override method
    // 應用解析
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment take part in building the host's options menu.
        setHasOptionsMenu(true)

        // Without arguments, siteId stays uninitialized. The first read, in onViewCreated, then
        // throws UninitializedPropertyAccessException.
        arguments?.let {
            siteId = it.getString("siteId").toString()
        }
    }

    // 視圖處理
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.site_login, container, false)
        // id tracks the view about to be looked up, so the throw at the end names the first one
        // missing; a missing spinner reports R.id.spinner.
        var id = R.id.chateaux_title
        val chateauxTitle = ViewBindings.findChildViewById<TextView>(view, R.id.chateaux_title)
        if (chateauxTitle != null) {
            id = R.id.easter_egg_view
            val easterEggView = ViewBindings.findChildViewById<CaptchaContainerView>(view, R.id.easter_egg_view)
            if (easterEggView != null) {
                id = R.id.easter_egg_view_switch
                val easterEggViewSwitch = ViewBindings.findChildViewById<Switch>(view, R.id.easter_egg_view_switch)
                if (easterEggViewSwitch != null) {
                    id = R.id.password_input
                    val passwordInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.password_input)
                    if (passwordInput != null) {
                        id = R.id.password_input_layout
                        val passwordInputLayout =
                            ViewBindings.findChildViewById<TextInputLayout>(view, R.id.password_input_layout)
                        if (passwordInputLayout != null) {
                            id = R.id.signInButton
                            val signInButton =
                                ViewBindings.findChildViewById<RegularButtonView>(view, R.id.signInButton)
                            if (signInButton != null) {
                                id = R.id.spinner
                                val spinner = ViewBindings.findChildViewById<LoadingSpinnerView>(view, R.id.spinner)
                                if (spinner != null) {
                                    id = R.id.username_hint
                                    val usernameHint =
                                        ViewBindings.findChildViewById<TextView>(view, R.id.username_hint)
                                    if (usernameHint != null) {
                                        id = R.id.username_input
                                        val usernameInput =
                                            ViewBindings.findChildViewById<TextInputEditText>(view, R.id.username_input)
                                        if (usernameInput != null) {
                                            id = R.id.username_input_layout
                                            val usernameInputLayout =
                                                ViewBindings.findChildViewById<TextInputLayout>(view, R.id.username_input_layout)
                                            if (usernameInputLayout != null) {
                                                // The cast throws ClassCastException if the layout
                                                // root is not a FrameLayout.
                                                val root = view as FrameLayout
                                                // Views are assigned to named properties rather than
                                                // passed positionally, so their order here does not
                                                // matter.
                                                val siteLoginViews = SiteLoginViews()
                                                siteLoginViews.applyOnlineButton = chateauxTitle
                                                siteLoginViews.captchaContainer = easterEggView
                                                siteLoginViews.rememberSwitch = easterEggViewSwitch
                                                siteLoginViews.accountInput = passwordInput
                                                siteLoginViews.accountLayout = passwordInputLayout
                                                siteLoginViews.signInButton = signInButton
                                                siteLoginViews.loadingSpinner = spinner
                                                siteLoginViews.promptText = usernameHint
                                                siteLoginViews.passwordInput = usernameInput
                                                siteLoginViews.passwordLayout = usernameInputLayout
                                                binding = siteLoginViews

                                                return root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName gives the failing view's
        // full resource name.
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
    }

    // 應用切換
    override fun onStart() {
        super.onStart()
        // Revokes any key left from an earlier start before issuing a new one, so at most one
        // token is held for siteId.
        val coordinator = CoroutineUtils.announcementController()
        val previousKey = siteCallbackKey
        if (previousKey != null) {
            coordinator.revokeToken(siteId, previousKey)
        }
        // The token pairs the label with a GoBack action bound to this fragment. Its key is kept
        // for the revoke in onStop.
        val newToken = coordinator.issueToken(
            siteId,
            "返回",
            LoginActionCallback(this, 1)
        )
        siteCallbackKey = newToken
        coordinator.onSiteUsed(siteId)
    }

    override fun onStop() {
        super.onStop()

        // Both branches end with the key null, so after onStop nothing is held and the next
        // onStart issues a fresh token.
        siteCallbackKey?.let {
            val coordinator = CoroutineUtils.announcementController()
            coordinator.revokeToken(siteId, it)
            siteCallbackKey = null
        } ?: run {
            siteCallbackKey = null
        }
    }

    // 視圖切換
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = siteLoginViewModel
        // Looks the site up by siteId. When no row exists, facts keeps its previous value.
        viewModel.app.chateauxDatabase
            .chateauxDao().get(siteId)?.let {
                val gson = Gson()
                // The stored profile column holds JSON that Gson maps onto TclChateauxProfile.
                val profile = gson.fromJson(it.profile, TclChateauxProfile::class.java)

                // Set before the observer below is registered, so the observer's first delivery
                // can already carry this profile.
                viewModel.profile.value = profile
            }

        // Bound to viewLifecycleOwner, so the callback stops when the view is destroyed, even
        // though the model outlives the fragment.
        siteLoginViewModel.profile
            .observe(viewLifecycleOwner, FunctionObserver(SiteLoginPromptCallback(this, 1), 0))

        // binding is non-null here because onCreateView either assigned it or threw.
        binding!!.signInButton.setOnClickListener(LoginActionCallback(this, 0))

        // 獲取驗證碼
        captchaViewModel.requestCaptchaToken { CallbackFunction(27)(it) }

        // 生命週期，例如生命週期的建立和銷毀?
        captchaViewModel.captchaId.observe(viewLifecycleOwner, FunctionObserver(SiteLoginPromptCallback(this, 0), 0))
    }
}
