/*
 * Signs the user in through Google, Facebook or Apple and shows a loading spinner while an attempt
 * runs. Google results reach handleGoogleSignInResult, and Facebook results reach the callback
 * registered on LoginManager. Apple returns as a deep link, which onResume takes from the activity
 * intent and passes to handleAppleCallback; that method checks the link against the pending state
 * held in the PkceStateStore and sorts it into Authorized, Failed, UNMATCHED or BLOCKED. Google
 * and Apple credentials end in signIn, which runs SignInResultHandler2 in a coroutine on
 * lifecycleScope. The binding lives from onCreateView to onDestroyView, while both result
 * launchers are registered during construction.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.auth.AuthTabIntent
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import kotlinx.coroutines.launch
import auth.AppleCallbackResult
import app.sync.AppleSignInCredential
import app.sync.Authorized
import app.sync.Failed
import app.sync.LinkTarget
import app.sync.PkceStateStore
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject
import app.ui.FacebookSignInCallback
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView
import tw.zallevia.voler.enums.AccountType
import app.ui.AppleSignInCoroutine
import app.ui.GoogleSignInCall
import app.ui.SignInClickListener
import app.ui.SignInFragmentAction
import app.ui.SignInResultHandler
import app.ui.SignInResultHandler2
import tw.zallevia.voler.protocols.TclAuthorizationApiResponse
import viewholders.SignInBinding
import app.book.CloudLibraryViewModel
import java.net.URI

/**
 * Fragment for handling user sign-in using Google, Facebook or Apple credentials
 */
class SignInFragment : Fragment() {
    
    // Callback manager for Facebook authentication
    val callbackManager: CallbackManager = CallbackManager.Factory.create()
    
    // Authentication state store initialized lazily
    val authManagerLazy: Lazy<Any> = lazy { SignInFragmentAction(this, 3).invoke() }


    /**
     * The lazy runs SignInFragmentAction(this, 3) once. Its result is cast on each call, and a
     * value of another type throws ClassCastException.
     */
    fun getAuthManager(): PkceStateStore {
        return authManagerLazy.value as PkceStateStore
    }
    
    // Loading state tracking
    var loadingShown = false
    
    /**
     * Registered in a field initializer, so registration happens while the fragment is constructed
     * and before it is created, as the Activity Result API requires.
     */
    @Suppress("UNCHECKED_CAST")
    val googleSignInLauncher = AuthTabIntent.registerActivityResultLauncher(this, SignInResultHandler(this, 1) as ActivityResultCallback<AuthTabIntent.AuthResult>)

    /**
     * Its result goes to SignInResultHandler with index 0, while the launcher above uses index 1.
     */
    @Suppress("UNCHECKED_CAST")
    val webSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SignInResultHandler(this, 0) as ActivityResultCallback<androidx.activity.result.ActivityResult>)

    // ViewModel created lazily for this fragment
    val viewModel: Lazy<CloudLibraryViewModel> = viewModels<CloudLibraryViewModel>()

    // View binding instance
    var binding: SignInBinding? = null

    // Handle Apple Sign-In callback URL
    fun handleAppleCallback(callbackUrl: String?) {
        // With no stored pending attempt, the link is dropped at once and nothing is cleared.
        val pending = getAuthManager().load() ?: return
        val state = pending.state
        // Each return@run leaves the block with its result; any check that fails without one falls
        // through to BLOCKED at the end.
        val result: AppleCallbackResult = run {
            if (state != null) {
                // An empty or unparsable URL becomes null and so ends as BLOCKED.
                val uri = if (callbackUrl.isNullOrEmpty()) null else try {
                    URI(callbackUrl)
                } catch (e: Exception) {
                    null
                }
                if (uri != null && uri.scheme == "example.reader" && uri.host == "apple-callback") {
                    // The URL is parsed again here. A query that parseQuery rejects with
                    // IllegalArgumentException also ends as BLOCKED.
                    val params = try {
                        val callbackUri = if (callbackUrl.isNullOrEmpty()) null else try {
                            URI(callbackUrl)
                        } catch (e: Exception) {
                            null
                        }
                        AppleCallbackResult.parseQuery(callbackUri?.rawQuery)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                    // A state that differs from the stored one is BLOCKED, which leaves the
                    // pending attempt in place.
                    if (params != null && params["state"] == state) {
                        val error = params["error"] as String?
                        if (!error.isNullOrEmpty()) {
                            // A user cancel maps to UNMATCHED, which clears the attempt without
                            // showing the failure toast.
                            if (error == "user_cancelled_authorize") {
                                return@run LinkTarget.UNMATCHED
                            }
                            return@run Failed(error)
                        }
                        val code = params["code"] as String?
                        val idToken = params["id_token"] as String?
                        if (!code.isNullOrEmpty() && !idToken.isNullOrEmpty()) {
                            val user = params["user"] as String?
                            var name = ""
                            // The user JSON is optional and only supplies a name. For
                            // {"name":{"firstName":"B","lastName":"A"}} the name is "A B"; with
                            // only firstName "B", the joined " B" trims to "B". Malformed JSON is
                            // swallowed and the name stays empty.
                            if (user != null && !user.isBlank()) {
                                try {
                                    val nameObject = JSONObject(user).optJSONObject("name")
                                    if (nameObject != null) {
                                        val lastName = nameObject.optString("lastName", "").trim()
                                        val firstName = nameObject.optString("firstName", "")
                                        name = (lastName + " " + firstName.trim()).trim()
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            return@run Authorized(AppleSignInCredential(code, idToken, name))
                        }
                        return@run Failed("invalid_callback")
                    }
                }
            }
            LinkTarget.BLOCKED
        }
        // BLOCKED is the only outcome that keeps the stored state, so the attempt stays pending.
        when (result) {
            is Authorized -> {
                // The stored state is cleared before the credential call is launched.
                getAuthManager().clear()
                // AppleSignInCoroutine wraps the result and the pending attempt, and its invoke
                // serves as the credential call.
                signIn(AccountType.Apple, AppleSignInCoroutine(result, pending)::invoke)
            }
            is Failed -> {
                // A failure clears the attempt and shows a toast only when the fragment still has
                // a view.
                getAuthManager().clear()
                // 記錄 Apple 登入失敗
                val errorCode = result.reason
                android.util.Log.e("SignInFragment", "Apple Sign-In failed: $errorCode")
                FirebaseCrashlytics.getInstance().setCustomKey("apple_signin_error_code", errorCode)
                FirebaseCrashlytics.getInstance().log("Apple Sign-In failed: $errorCode")
                // 顯示錯誤訊息給用戶
                view?.context?.let { context ->
                    AppleCallbackResult.showToast(context, "登入失敗，請稍後再試")
                }
            }
            LinkTarget.BLOCKED -> {
                android.util.Log.d("SIGN-IN", "Apple callback ignored")
            }
            LinkTarget.UNMATCHED -> {
                getAuthManager().clear()
            }
        }
    }


    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.signin, container, false)
        // missingId tracks the ID being looked up. If, say, frame_facebook2 is absent, the
        // exception names that ID and no binding is kept.
        var missingId = R.id.textView_subscript1
        val textViewSubscript1 = ViewBindings.findChildViewById<TextView>(view, R.id.textView_subscript1)
        if (textViewSubscript1 != null) {
            missingId = R.id.textView_subscript2
            val textViewSubscript2 = ViewBindings.findChildViewById<TextView>(view, R.id.textView_subscript2)
            if (textViewSubscript2 != null) {
                missingId = R.id.buttonRegular_google1
                val buttonRegular1 = ViewBindings.findChildViewById<RegularButtonView>(view, R.id.buttonRegular_google1)
                if (buttonRegular1 != null) {
                    missingId = R.id.loadingSpinnerView
                    val loadingSpinnerView = ViewBindings.findChildViewById<LoadingSpinnerView>(view, R.id.loadingSpinnerView)
                    if (loadingSpinnerView != null) {
                        missingId = R.id.frame_facebook1
                        val frameGoogle1 = ViewBindings.findChildViewById<FrameLayout>(view, R.id.frame_facebook1)
                        if (frameGoogle1 != null) {
                            missingId = R.id.frame_facebook2
                            val frameGoogle2 = ViewBindings.findChildViewById<FrameLayout>(view, R.id.frame_facebook2)
                            if (frameGoogle2 != null) {
                                missingId = R.id.frame_facebook3
                                val frameGoogle3 = ViewBindings.findChildViewById<FrameLayout>(view, R.id.frame_facebook3)
                                if (frameGoogle3 != null) {
                                    missingId = R.id.buttonRegular_google3
                                    val buttonRegular3 = ViewBindings.findChildViewById<RegularButtonView>(view, R.id.buttonRegular_google3)
                                    if (buttonRegular3 != null) {
                                        missingId = R.id.buttonRegular_google2
                                        val buttonRegular2 = ViewBindings.findChildViewById<RegularButtonView>(view, R.id.buttonRegular_google2)
                                        if (buttonRegular2 != null) {
                                            val root = view as FrameLayout
                                            // frame1 to frame3 hold frame_facebook1 to
                                            // frame_facebook3, while button2 and button3 hold
                                            // buttonRegular_google2 and buttonRegular_google3.
                                            val signInBinding = SignInBinding()
                                            signInBinding.textView1 = textViewSubscript1
                                            signInBinding.textView2 = textViewSubscript2
                                            signInBinding.button1 = buttonRegular1
                                            signInBinding.loadingSpinner = loadingSpinnerView
                                            signInBinding.frame1 = frameGoogle1
                                            signInBinding.frame2 = frameGoogle2
                                            signInBinding.frame3 = frameGoogle3
                                            signInBinding.button3 = buttonRegular3
                                            signInBinding.button2 = buttonRegular2
                                            this.binding = signInBinding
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
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
    
    /**
     * Runs for each new view, registering the Facebook callback again and wiring the three frames,
     * three buttons and two texts to handlers told apart by index.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Register Facebook callback
        LoginManager.getInstance().registerCallback(callbackManager, FacebookSignInCallback(this))

        (binding!!.frame1 as FrameLayout).setOnClickListener(SignInClickListener(this, 0))
        (binding!!.frame3 as FrameLayout).setOnClickListener(SignInClickListener(this, 1))
        (binding!!.frame2 as FrameLayout).setOnClickListener(SignInClickListener(this, 2))
        (binding!!.button1 as RegularButtonView).setOnClickListener(SignInFragmentAction(this, 0) as () -> Unit)
        (binding!!.button2 as RegularButtonView).setOnClickListener(SignInFragmentAction(this, 1) as () -> Unit)
        (binding!!.button3 as RegularButtonView).setOnClickListener(SignInFragmentAction(this, 2) as () -> Unit)
        (binding!!.textView2 as TextView).setOnClickListener(SignInClickListener(this, 3))
        (binding!!.textView1 as TextView).setOnClickListener(SignInClickListener(this, 4))

    }

    override fun onResume() {
        super.onResume()
        // The activity's current intent is checked on every resume, so a pending Apple link is
        // picked up whenever this fragment returns to the foreground.
        val intent = activity?.intent ?: return
        val data = intent.data ?: return
        val dataString = data.toString()
        // An empty or unparsable link gives null and is left on the intent untouched.
        val url = if (dataString.isEmpty()) null else try {
            URI(dataString)
        } catch (e: Exception) {
            null
        }
        if (url != null && url.scheme == "example.reader" && url.host == "apple-callback") {
            // Clearing the data first means the next resume finds no link and does not handle the
            // same callback twice.
            intent.data = null
            handleAppleCallback(dataString)
        }
    }
    
    /**
     * Handle Google Sign-In result
     * @param task Task containing Google Sign-In account result
     */
    fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a task failure of type ApiException; any other exception falls to
            // the last catch.
            val result = task.getResult(ApiException::class.java)
            // A missing account or idToken is only logged; no spinner is shown and signIn is not
            // called.
            result?.idToken?.let { token ->
                signIn(AccountType.Google, GoogleSignInCall(token)::invoke)
            } ?: run {
                // 記錄 Google 登入結果為空的情況
                android.util.Log.e("SignInFragment", "Google Sign-In account or idToken is null")
                FirebaseCrashlytics.getInstance().log("Google Sign-In result: account or idToken is null")
            }
        } catch (e: ApiException) {
            // Log API exception for debugging
            android.util.Log.e("SignInFragment", "Google Sign-In failed with ApiException: ${e.statusCode} - ${e.message}", e)

            // 記錄 Google 登入 API 異常到 Firebase Crashlytics
            FirebaseCrashlytics.getInstance().recordException(e)
            // The status code is stored as a Crashlytics key next to the recorded exception.
            FirebaseCrashlytics.getInstance().setCustomKey("google_sign_in_status_code", e.statusCode)
        } catch (e: Exception) {
            // Log unexpected exception
            android.util.Log.e("SignInFragment", "Google Sign-In failed with unexpected exception: ${e.message}", e)

            // 記錄 Google 登入其他異常到 Firebase Crashlytics
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Perform sign-in using the specified provider and credential
     * @param accountType The authentication provider type
     * @param credential The sign-in call to run for that provider
     */
    fun signIn(accountType: AccountType, credential: suspend (String, String) -> TclAuthorizationApiResponse) {
        // Show loading spinner while signing in
        binding?.let { binding ->
            (binding.loadingSpinner as LoadingSpinnerView).setLoading(true)
        }

        // Launch coroutine to handle sign-in process
        val scope = lifecycleScope
        // The coroutine is tied to lifecycleScope, so it is cancelled when the fragment is
        // destroyed. The spinner above is skipped when there is no view.
        scope.launch { SignInResultHandler2(credential, this@SignInFragment, accountType)() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because the view reference is dropped here, code outside onCreateView and onViewCreated
        // reaches binding with ?.
        binding = null
    }

    override fun onStop() {
        super.onStop()
        // The spinner is hidden here only when loadingShown is set; signIn shows the spinner
        // without touching the flag.
        if (loadingShown) {
            loadingShown = false
            binding?.let { binding ->
                (binding.loadingSpinner as LoadingSpinnerView).setLoading(false)
            }
        }
    }
}
