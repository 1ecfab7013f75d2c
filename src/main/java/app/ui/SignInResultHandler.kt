/*
 * Receives the results of the two sign-in launchers, chosen by constructor index: 0 takes a Google
 * ActivityResult, and any other index takes an auth tab AuthResult for Apple. Success passes the
 * account task or the returned URI string to the fragment's handlers, while a cancel is logged.
 * Failures are logged, sent to Crashlytics and shown as a message when the fragment still has a
 * view. The result is cast without a check, so each handler must be registered with a launcher of
 * the matching type.
 */
package app.ui

import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.browser.auth.AuthTabIntent
import app.sync.RequestSigner
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.fragments.SignInFragment

internal class SignInResultHandler(private val fragment: SignInFragment, private val index: Int) :
    ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        val v = this.fragment
        when (this.index) {
            0 -> {
                val result0 = result as ActivityResult
                val resultCode = result0.resultCode
                try {
                    // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; any other code returns
                    // with no message or log.
                    when (resultCode) {
                        -1 -> {
                            // getSignedInAccountFromIntent returns a Task, so a failed sign-in
                            // reaches handleGoogleSignInResult as a failed task rather than as an
                            // exception here.
                            val googleSignInAccount1 = GoogleSignIn.getSignedInAccountFromIntent(
                                result0.data
                            )
                            v.handleGoogleSignInResult(googleSignInAccount1)
                            return
                        }

                        0 -> {
                            Log.d("SIGN-IN", "CANCELED")
                            val view0 = v.view
                            if (view0 != null) {
                                val context0 = view0.context
                                if (context0 != null) {
                                    RequestSigner.showMessage(context0, "\u66AB\u6642\u7121\u6CD5\u767B\u5165")
                                    return
                                }
                            }
                            return
                        }

                        else -> return
                    }
                } catch (exception0: Exception) {
                    Log.e(
                        "SignInFragment",
                        "Error handling Google Sign-In result: " + exception0.message,
                        exception0
                    )
                    FirebaseCrashlytics.getInstance().recordException(exception0)
                    FirebaseCrashlytics.getInstance().log(
                        "Google Sign-In result handling failed: " + exception0.message
                    )
                    // The result code is attached as a custom key so the crash report shows which
                    // code was being handled.
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "result_code",
                        resultCode
                    )
                    val view1 = v.view
                    if (view1 != null) {
                        val context1 = view1.context
                        if (context1 != null) {
                            RequestSigner.showMessage(
                                context1,
                                "\u767b\u5165\u5931\u6557\uFF0C\u8ACB\u7A0D\u5F8C\u518D\u8A66"
                            )
                        }
                    }
                }
            }

            else -> {
                val result1 = result as AuthTabIntent.AuthResult
                // The same codes apply here: -1 is success with a URI, and 0 means the tab was
                // closed without finishing.
                when (result1.resultCode) {
                    -1 -> {
                        val uri0 = result1.resultUri
                        // A success without a URI still calls handleAppleCallback, passing null.
                        v.handleAppleCallback((if (uri0 == null) null else uri0.toString()))
                        return
                    }

                    0 -> {
                        Log.d("SIGN-IN", "Apple auth tab closed")
                        return
                    }

                    else -> {
                        // Other codes are logged and reported to Crashlytics; unlike the Google
                        // branch, no exception is recorded.
                        Log.e("SignInFragment", "Apple Sign-In auth tab failed: " + result1.resultCode)
                        FirebaseCrashlytics.getInstance().log(
                            "Apple Sign-In auth tab failed: " + result1.resultCode
                        )
                        val view2 = v.view
                        if (view2 != null) {
                            val context2 = view2.context
                            if (context2 != null) {
                                RequestSigner.showMessage(
                                    context2,
                                    "\u767b\u5165\u5931\u6557\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66"
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
