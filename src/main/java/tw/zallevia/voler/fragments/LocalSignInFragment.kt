/*
 * Builds a sign-in screen by binding a fixed set of child views from an inflated layout by hand,
 * then wires them to a captcha/session view model and to click handlers. onCreateView must succeed
 * before onViewCreated, because every later access goes through binding, which throws while
 * _binding is null. Sign-in failures reach showSignInError, which maps the status code's ordinal
 * to a toast, clears the captcha input for some codes, and calls sessionViewModel.refresh() in
 * every branch. onDestroyView drops the binding so views are not held past the view's lifecycle.
 */
package tw.zallevia.voler.fragments

import viewbinding.AccountBinding
import app.book.CaptchaViewModel
import app.book.CloudLibraryViewModel
import app.ui.LocalSignInClickListener
import app.ui.signInLocal
import app.collections.CallbackDispatcher
import app.ui.FunctionObserver
import app.sync.RequestSigner.showToast
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import kotlinx.coroutines.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.RegularButtonView
import tw.zallevia.voler.enums.TclStatusCode

class LocalSignInFragment : Fragment() {
    /**
     * Non-null only between a successful onCreateView and onDestroyView.
     */
    private var _binding: AccountBinding? = null
    /**
     * Throws NullPointerException through !! if read while _binding is null, such as before
     * onCreateView returns or after onDestroyView.
     */
    internal val binding get() = _binding!!

    /**
     * Held as the Lazy itself rather than delegated with by, so callers must read .value;
     * viewModels() scopes it to this fragment.
     */
    val signInViewModel: Lazy<CloudLibraryViewModel> = viewModels<CloudLibraryViewModel>()

    /**
     * Obtained once at construction from getInstance rather than from a fragment-scoped provider;
     * showSignInError and the observers in onViewCreated all use this same object.
     */
    val sessionViewModel = CaptchaViewModel.getInstance()

    /**
     * code is read only by the else branch, where a null code prints as "null", giving a suffix of
     * " #null".
     */
    fun showSignInError(t: TclStatusCode, code: Int?) {
        // Branches are keyed by TclStatusCode ordinals
        when (t.ordinal) {
            // Ordinal 4 shows a fixed inline message rather than a string resource.
            4 -> {
                showToast(
                    "\u5e33\u865f\u5c1a\u672a\u555f\u7528\uff0c\u8acb\u5148\u555f\u7528\u5e33\u865f\u5f8c\u518d\u767b\u5165\u3002",
                    requireContext()
                )

                sessionViewModel.refresh()
            }

            // Ordinals 1 and 3 share one message; ordinals not listed here, including 0 and 2,
            // fall through to else.
            1, 3 -> {
                showToast("\u5e33\u865f\u6216\u5bc6\u78bc\u932f\u8aa4\u3002", requireContext())

                sessionViewModel.refresh()
            }

            41 -> {
                val text = getString(2131952074)
                showToast(text, requireContext())

                sessionViewModel.refresh()
            }

            45 -> {
                val text = getString(2131952063)
                showToast(text, requireContext())

                sessionViewModel.refresh()
            }

            // Ordinals 46 and 47 are the only branches that also clear the captcha input before
            // refreshing.
            46 -> {
                val text = getString(2131952059)
                showToast(text, requireContext())

                (binding.signInInputCaptcha as CaptchaContainerView).clear()
                sessionViewModel.refresh()
            }

            47 -> {
                val text = getString(2131952057)
                showToast(text, requireContext())

                (binding.signInInputCaptcha as CaptchaContainerView).clear()
                sessionViewModel.refresh()
            }

            else -> {
                // Appends the raw code, so a code of 500 gives the resource text followed by "
                // #500".
                val text = getString(2131952076) + " #${code.toString()}"
                showToast(text, requireContext())

                sessionViewModel.refresh()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching (false) because the Fragment framework adds the returned view
        // to container itself.
        val view = inflater.inflate(2131492964, container, false)
        // id always holds the ID of the view about to be looked up, so when a lookup returns null
        // the exception below names exactly that view.
        var id = 2131296522
        // Lookups run in a fixed order and the first missing view stops the chain. The
        // LinearLayouts, TextInputLayouts and the TextView checked only for non-null must exist,
        // but they are not passed into AccountBinding.
        val captchaView = ViewBindings.findChildViewById<CaptchaContainerView>(view, 2131296522)
        if (captchaView != null) {
            id = 2131296687
            if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131296687) != null) {
                id = 2131296688
                if (ViewBindings.findChildViewById<TextInputLayout>(view, 2131296688) != null) {
                    id = 2131296689
                    val emailInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131296689)
                    if (emailInput != null) {
                        id = 2131296690
                        val emailTextView = ViewBindings.findChildViewById<TextView>(view, 2131296690)
                        if (emailTextView != null) {
                            id = 2131296866
                            val forgetButton = ViewBindings.findChildViewById<TextView>(view, 2131296866)
                            if (forgetButton != null) {
                                id = 2131296867
                                if (ViewBindings.findChildViewById<LinearLayout>(view, 2131296867) != null) {
                                    id = 2131296868
                                    val signInButton =
                                        ViewBindings.findChildViewById<RegularButtonView>(view, 2131296868)
                                    if (signInButton != null) {
                                        id = 2131296869
                                        if (ViewBindings.findChildViewById<LinearLayout>(view, 2131296869) != null) {
                                            id = 2131296870
                                            if (ViewBindings.findChildViewById<TextView>(view, 2131296870) != null) {
                                                id = 2131296871
                                                val registerButton =
                                                    ViewBindings.findChildViewById<TextView>(view, 2131296871)
                                                if (registerButton != null) {
                                                    id = 2131297012
                                                    if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131297012) != null) {
                                                        id = 2131297013
                                                        if (ViewBindings.findChildViewById<TextInputLayout>(view, 2131297013) != null) {
                                                            id = 2131297014
                                                            val passwordInput =
                                                                ViewBindings.findChildViewById<TextInputEditText>(view, 2131297014)
                                                            if (passwordInput != null) {
                                                                id = 2131297016
                                                                val passwordTextView =
                                                                    ViewBindings.findChildViewById<TextView>(view, 2131297016)
                                                                if (passwordTextView != null) {
                                                                    // The root is cast to FrameLayout, so a layout with
                                                                    // a different root type throws ClassCastException
                                                                    // here instead of the NullPointerException below.
                                                                    val layout = view as FrameLayout
                                                                    _binding = AccountBinding(
                                                                        layout, captchaView,
                                                                        emailInput, emailTextView, forgetButton,
                                                                        signInButton, registerButton, passwordInput,
                                                                        passwordTextView, 4
                                                                    )
                                                                    val root: View = binding.root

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
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the numeric id into
        // its resource name for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requests a captcha token, with an empty callback, as soon as the view exists.
        sessionViewModel.requestCaptchaToken {}
        sessionViewModel.enabled.observe(
            viewLifecycleOwner,
            FunctionObserver({ fetchResult ->
                val isSuccessful = (fetchResult as Boolean?)?.takeIf { it }

                // takeIf turns false into null, so only an emitted true clears the captcha input;
                // false and null emissions do nothing.
                if (isSuccessful != null) {
                    (binding.signInInputCaptcha as CaptchaContainerView).clear()
                }
            }, 2)
        )

        // The captcha config's update prompt shows as a dialog (CallbackDispatcher kind 23).
        sessionViewModel.captchaId.observe(viewLifecycleOwner, FunctionObserver(CallbackDispatcher(this, 23), 0))

        (binding.signInSignInBtn as RegularButtonView).setOnClickListener {
            // Launched in the view lifecycle scope, so the coroutine is cancelled once the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch { signInLocal() }
        }

        (binding.signInRegisterBtn as TextView).setOnClickListener(LocalSignInClickListener(this, 0))

        (binding.signInForgetBtn as TextView).setOnClickListener(LocalSignInClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so binding throws if used afterward; onCreateView sets it again
        // when a new view is created.
        _binding = null
    }

}
