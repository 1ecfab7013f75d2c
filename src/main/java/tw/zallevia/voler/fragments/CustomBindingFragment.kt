/*
 * Collects a domain, an account, a password and a captcha, then submits them to add a binding
 * site. onCreateView inflates the layout, checks each required child in turn and builds
 * CustomBindingViews, or throws naming the first missing id. onViewCreated observes the captcha
 * view model and wires the submit button. On submit it reads the fields, shows the spinner and
 * starts addSiteByDomainLauncher in a coroutine, with the outcome routed to BindingCallback. The
 * captcha values sent come from the CaptchaViewModel instance returned by getInstance, as they
 * stand at the moment of the tap.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.binding.BindingCallback
import app.book.CaptchaViewModel
import app.collections.CallbackDispatcher
import app.ui.FunctionObserver
import app.sync.BindingManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import formbinding.CustomBindingViews
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.addSiteByDomainLauncher
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView

class CustomBindingFragment : Fragment() {
    /**
     * Non-null only between a successful onCreateView and onDestroyView.
     */
    var binding: CustomBindingViews? = null
    /**
     * Obtained once when the fragment is constructed, so it outlives each view the fragment
     * creates.
     */
    val viewModel: CaptchaViewModel = CaptchaViewModel.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492955, container, false)
        // Reassigned before every lookup so the exception names the first absent view; if the
        // captcha container and spinner exist but the first field does not, it holds the third id.
        var missingId = 2131296522
        val captchaContainer = ViewBindings.findChildViewById<CaptchaContainerView>(view, 2131296522)
        if (captchaContainer != null) {
            missingId = 2131296629
            val loadingSpinner = ViewBindings.findChildViewById<LoadingSpinnerView>(view, 2131296629)
            if (loadingSpinner != null) {
                missingId = 2131296661
                val firstField = ViewBindings.findChildViewById<TextInputEditText>(view, 2131296661)
                if (firstField != null) {
                    missingId = 2131296662
                    // The TextInputLayouts are checked for presence only and are not stored.
                    if (ViewBindings.findChildViewById<TextInputLayout>(view, 2131296662) != null) {
                        missingId = 2131296818
                        val toggle = ViewBindings.findChildViewById<Switch>(view, 2131296818)
                        if (toggle != null) {
                            missingId = 2131297184
                            val secondField = ViewBindings.findChildViewById<TextInputEditText>(view, 2131297184)
                            if (secondField != null) {
                                missingId = 2131297185
                                if (ViewBindings.findChildViewById<TextInputLayout>(view, 2131297185) != null) {
                                    missingId = 2131297187
                                    val submitButton =
                                        ViewBindings.findChildViewById<RegularButtonView>(view, 2131297187)
                                    if (submitButton != null) {
                                        missingId = 2131297195
                                        val thirdField =
                                            ViewBindings.findChildViewById<TextInputEditText>(view, 2131297195)
                                        if (thirdField != null) {
                                            missingId = 2131297196
                                            if (ViewBindings.findChildViewById<TextInputLayout>(view, 2131297196) != null) {
                                                val root = view as FrameLayout
                                                // Arguments are positional, so the properties used
                                                // below (domainInput, accountInput, passwordInput,
                                                // keepPasswordSwitch) depend on this order matching
                                                // the constructor.
                                                binding = CustomBindingViews(
                                                    root, captchaContainer, loadingSpinner, firstField, toggle,
                                                    secondField, submitButton, thirdField
                                                )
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
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewBinding = binding!!
        // The captcha config's update prompt shows as a dialog (CallbackDispatcher kind 21).
        viewModel.captchaId.observe(viewLifecycleOwner, FunctionObserver(CallbackDispatcher(this, 21), 0))
        viewBinding.submitButton.setOnClickListener {
            // Domain and account are trimmed but the password is not, so spaces around the
            // password are kept; null text becomes an empty string.
            val domain = viewBinding.domainInput.text?.toString().orEmpty().trim()
            val account = viewBinding.accountInput.text?.toString().orEmpty().trim()
            val password = viewBinding.passwordInput.text?.toString().orEmpty()
            // The request to add-binding-domain (cores.addSiteByDomain*); its outcome goes to
            // BindingCallback kind 2.
            val completion = BindingCallback(this, 2)
            val app = TaiwanCloudLibraryApplication.instance
            // The spinner is switched on before the request starts; nothing in this listener
            // switches it off.
            viewBinding.loadingSpinner.setLoading(true)
            // Switch, captcha text and token are read on the main thread before launching, so the
            // coroutine does not touch views or the view model.
            val keepPassword = viewBinding.keepPasswordSwitch.isChecked
            val captcha = viewModel.getCustomText()
            val captchaId = viewModel.getToken()
            // GlobalScope is not tied to the fragment, so the request is not cancelled when the
            // view is destroyed.
            GlobalScope.launch {
                // The lambda forwards the launcher's two result values unchanged to completion.
                addSiteByDomainLauncher(account, domain, password, false, captcha, captchaId,
                    { ok, status -> completion(ok, status) }, app, app.bindingRepository, keepPassword,
                    BindingManager.getInstance())
            }
        }
        // The response is ignored here; the token is read later through getToken when submit is
        // tapped.
        viewModel.requestCaptchaToken { response ->
        }
        viewModel.error.observe(viewLifecycleOwner) { }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
