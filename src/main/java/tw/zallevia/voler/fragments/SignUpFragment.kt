/*
 * Builds the sign-up screen. onCreateView inflates the sign_up layout and walks a fixed chain of
 * required child views. Only if every one is found does it wrap a subset of them, plus the root,
 * in a SignUpBinding. onViewCreated then attaches click handlers to the terms text, verification
 * text, login text and root view. Each handler is an object given this fragment, so the actions
 * live outside this class and reach back through the fragment reference. The binding is set once
 * in onCreateView and read with !! afterwards, which relies on onCreateView having returned
 * normally rather than thrown.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.book.CloudLibraryViewModel
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import androidx.viewbinding.ViewBindings
import screens.SignUpBinding
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.RegularButtonView
import app.ui.LegalLinkClickListener
import app.ui.SignUpSubmitAction

// Title: 帳號註冊
// Description: Fragment
class SignUpFragment: Fragment() {
    // index
    var binding: SignUpBinding? = null

    // instance
    internal val cloudLibraryViewModel: CloudLibraryViewModel by viewModels({ requireActivity() })

    // function
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container. The lookups below search this freshly inflated tree.
        val view = inflater.inflate(R.layout.sign_up, container, false)
        // id is reassigned just before each lookup, so on any failure it holds the id of the first
        // missing view. A layout lacking only passwordHint leaves id at R.id.passwordHint, and the
        // exception message names that view.
        var id = R.id.authCodeButton
        val authCodeButton = ViewBindings.findChildViewById<RegularButtonView>(view, R.id.authCodeButton)
        if ( authCodeButton != null ) {
            // Auth-code views come first: the input layout, the code field and the row container
            // must all be present before the email checks begin.
            id = R.id.authCodeInputLayout
            val authCodeInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.authCodeInputLayout)
            if ( authCodeInputLayout != null ) {
                id = R.id.codeInput
                val codeInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.codeInput)
                if ( codeInput != null ) {
                    id = R.id.authCodeRow
                    val authCodeRow = ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.authCodeRow)
                    if ( authCodeRow != null ) {
                        // The email section is checked as row, input layout, field and then hint.
                        id = R.id.emailRow
                        val emailRow = ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.emailRow)
                        if ( emailRow != null ) {
                            id = R.id.emailInputLayout
                            val emailInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.emailInputLayout)
                            if ( emailInputLayout != null ) {
                                id = R.id.emailInput
                                val emailInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.emailInput)
                                if ( emailInput != null ) {
                                    id = R.id.emailHint
                                    val emailHint = ViewBindings.findChildViewById<TextView>(view, R.id.emailHint)
                                    if ( emailHint != null ) {
                                        // The password section follows the same row, input layout,
                                        // field and hint order.
                                        id = R.id.passwordRow
                                        val passwordRow = ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.passwordRow)
                                        if ( passwordRow != null ) {
                                            id = R.id.passwordInputLayout
                                            val passwordInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.passwordInputLayout)
                                            if ( passwordInputLayout != null ) {
                                                id = R.id.passwordInput
                                                val passwordInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.passwordInput)
                                                if ( passwordInput != null ) {
                                                    id = R.id.passwordHint
                                                    val passwordHint = ViewBindings.findChildViewById<TextView>(view, R.id.passwordHint)
                                                    if ( passwordHint != null ) {
                                                        // The agreement checkbox and its FlexboxLayout label
                                                        // container are both required, even though only the
                                                        // checkbox goes into the binding.
                                                        id = R.id.agreeCheckBox
                                                        val agreeCheckBox = ViewBindings.findChildViewById<CheckBox>(view, R.id.agreeCheckBox)
                                                        if ( agreeCheckBox != null ) {
                                                            id = R.id.agreeLabel
                                                            val agreeLabel = ViewBindings.findChildViewById<FlexboxLayout>(view, R.id.agreeLabel)
                                                            if ( agreeLabel != null ) {
                                                                // Repeat-password views: the row, its input layout
                                                                // and the second password field.
                                                                id = R.id.passwordRepeatLayout
                                                                val passwordRepeatLayout = ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.passwordRepeatLayout)
                                                                if ( passwordRepeatLayout != null ) {
                                                                    id = R.id.passwordRepeatInputLayout
                                                                    val passwordRepeatInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.passwordRepeatInputLayout)
                                                                    if ( passwordRepeatInputLayout != null ) {
                                                                        id = R.id.passwordRepeatInput
                                                                        val passwordRepeatInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.passwordRepeatInput)
                                                                        if ( passwordRepeatInput != null ) {
                                                                            // verifyText and termsInput are TextViews that
                                                                            // onViewCreated makes clickable through the
                                                                            // LegalLinkClickListener variants.
                                                                            id = R.id.verifyText
                                                                            val verifyText = ViewBindings.findChildViewById<TextView>(view, R.id.verifyText)
                                                                            if ( verifyText != null ) {
                                                                                id = R.id.termsInput
                                                                                val termsInput = ViewBindings.findChildViewById<TextView>(view, R.id.termsInput)
                                                                                if ( termsInput != null ) {
                                                                                    // loginText receives the OnLoginText action in
                                                                                    // onViewCreated.
                                                                                    id = R.id.loginText
                                                                                    val loginText = ViewBindings.findChildViewById<TextView>(view, R.id.loginText)
                                                                                    if ( loginText != null ) {
                                                                                        id = R.id.signUpButton
                                                                                        val signUpButton = ViewBindings.findChildViewById<RegularButtonView>(view, R.id.signUpButton)
                                                                                        if ( signUpButton != null ) {
                                                                                            // The corner rows, their texts and bottomText close
                                                                                            // the chain. Reaching the binding below means all
                                                                                            // twenty-seven lookups succeeded.
                                                                                            id = R.id.lowerLeftRow
                                                                                            val lowerLeftRow = ViewBindings.findChildViewById<LinearLayout>(view, R.id.lowerLeftRow)
                                                                                            if ( lowerLeftRow != null ) {
                                                                                                id = R.id.topLeftText
                                                                                                val topLeftText = ViewBindings.findChildViewById<TextView>(view, R.id.topLeftText)
                                                                                                if ( topLeftText != null ) {
                                                                                                    id = R.id.topLeftRow
                                                                                                    val topLeftRow = ViewBindings.findChildViewById<LinearLayout>(view, R.id.topLeftRow)
                                                                                                    if ( topLeftRow != null ) {
                                                                                                        id = R.id.topRightText
                                                                                                        val topRightText = ViewBindings.findChildViewById<TextView>(view, R.id.topRightText)
                                                                                                        if ( topRightText != null ) {
                                                                                                            id = R.id.topRightRow
                                                                                                            val topRightRow = ViewBindings.findChildViewById<LinearLayout>(view, R.id.topRightRow)
                                                                                                            if ( topRightRow != null ) {
                                                                                                                id = R.id.bottomText
                                                                                                                val bottomText = ViewBindings.findChildViewById<TextView>(view, R.id.bottomText)
                                                                                                                if ( bottomText != null ) {
                                                                                                                    // The arguments are positional. emailInput,
                                                                                                                    // passwordInput, codeInput and passwordRepeatInput
                                                                                                                    // all share the type TextInputEditText, and several
                                                                                                                    // TextViews share a type too, so a reordering would
                                                                                                                    // still compile while putting views in the wrong
                                                                                                                    // slots. Keep this list in SignUpBinding's
                                                                                                                    // constructor order. The root cast throws
                                                                                                                    // ClassCastException if the layout root is not a
                                                                                                                    // FrameLayout.
                                                                                                                    binding = SignUpBinding(
                                                                                                                        view as FrameLayout,
                                                                                                                        authCodeButton,
                                                                                                                        codeInput,
                                                                                                                        emailInput,
                                                                                                                        emailHint,
                                                                                                                        passwordInput,
                                                                                                                        passwordHint,
                                                                                                                        agreeCheckBox,
                                                                                                                        passwordRepeatInput,
                                                                                                                        verifyText,
                                                                                                                        termsInput,
                                                                                                                        loginText,
                                                                                                                        signUpButton,
                                                                                                                        topLeftRow,
                                                                                                                        topRightRow,
                                                                                                                        bottomText
                                                                                                                    )
                                                                                                                    // This is the only normal exit; every other path
                                                                                                                    // ends at the throw below.
                                                                                                                    return view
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
        // Reached when any of the lookups returned null. getResourceName gives the full resource
        // name of the id that failed.
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
    }

    /**
     * binding is assigned only in onCreateView, which either sets it or throws, so the !! reads
     * below find it set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 按鈕觸發事件集合
        binding!!.termsLink.setOnClickListener(LegalLinkClickListener(this, 0))

        // The terms and verification texts use different variants of the same
        // LegalLinkClickListener family.
        binding!!.privacyLink.setOnClickListener(LegalLinkClickListener(this, 1))

        // loginText and the root use SignUpSubmitAction variants, each receiving this fragment to
        // act on.
        binding!!.signUpButton.setOnClickListener { SignUpSubmitAction(this, 0)() }

        // The root has its own listener, so taps on empty background reach OnRoot. Taps consumed
        // by a clickable child do not.
        binding!!.activateButton.setOnClickListener { SignUpSubmitAction(this, 1)() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
