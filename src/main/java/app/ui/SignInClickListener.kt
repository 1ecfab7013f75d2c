/*
 * Starts each sign-in route and the two legal pages from one click listener chosen by its
 * constructor index: Apple through an auth tab, Google through its sign-in client, Facebook
 * through LoginManager, and two web view pages. Apple and Google results come back through the
 * fragment's launchers, and Facebook reports to the fragment's callbackManager. The Apple branch
 * saves its request in the auth manager before launching and clears it if the launch throws, so a
 * saved request exists only while a launch may still be answered.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import androidx.navigation.fragment.findNavController
import app.sync.AppleSignInRequest
import app.sync.RequestSigner
import app.util3.FragmentUtils
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.security.SecureRandom
import java.util.Base64
import tw.zallevia.voler.fragments.SignInFragment
import tw.zallevia.voler.protocols.TclProtocolApi

internal class SignInClickListener(private val fragment: SignInFragment, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val v = this.fragment
        when (this.index) {
            0 -> {
                // Apple sign-in: two random values form the request, opened in an auth tab.
                try {
                    // Each 32-byte random value becomes a 43-character URL-safe Base64 string
                    // without padding, since 32 bytes hold 256 bits and each character carries 6.
                    val secureRandom0 = SecureRandom()
                    val bytes0 = ByteArray(0x20)
                    secureRandom0.nextBytes(bytes0)
                    val base64Encoder0 = Base64.getUrlEncoder().withoutPadding()
                    val base64Encoder1 = Base64.getUrlEncoder().withoutPadding()
                    val string0 = base64Encoder0.encodeToString(bytes0)

                    val bytes1 = ByteArray(0x20)
                    secureRandom0.nextBytes(bytes1)

                    val appleSignInRequest0 = AppleSignInRequest(
                        string0,
                        base64Encoder1.encodeToString(bytes1)
                    )
                    // trimEnd removes every trailing slash, so a base URL ending in one or more
                    // slashes still yields exactly one before the callback path.
                    val str = TclProtocolApi.currentHostBaseUrl
                    val string1 =
                        str.trimEnd('/') + "/authorize/apple/android/callback"
                    // Saving before the launch lets the returning callback find the same request;
                    // the catch below clears it if anything here throws.
                    v.getAuthManager().save(appleSignInRequest0)
                    val intent0 = Intent("android.intent.action.VIEW")
                    intent0.putExtra("androidx.browser.auth.extra.LAUNCH_AUTH_TAB", true)
                    // A custom tabs intent carries the session key even without a session, holding
                    // a null binder, as the Custom Tabs protocol expects.
                    if (!intent0.hasExtra("android.support.customtabs.extra.SESSION")) {
                        val bundle0 = Bundle()
                        bundle0.putBinder(
                            "android.support.customtabs.extra.SESSION",
                            null as IBinder?
                        )
                        intent0.putExtras(bundle0)
                    }
                    intent0.putExtras(Bundle())
                    val g_b0 = v.googleSignInLauncher
                    intent0.setData(Uri.parse(RequestSigner.buildAuthorizeUrl(appleSignInRequest0, string1)))
                    // The redirect scheme tells the auth tab which scheme ends the flow and
                    // returns that URI as its result.
                    intent0.putExtra(
                        "androidx.browser.auth.extra.REDIRECT_SCHEME",
                        "example.reader"
                    )
                    g_b0.launch(intent0)
                } catch (exception0: Exception) {
                    v.getAuthManager().clear()
                    Log.e(
                        "SignInFragment",
                        "Apple Sign-In launch failed: " + exception0.message,
                        exception0
                    )
                    FirebaseCrashlytics.getInstance().recordException(exception0)
                    FirebaseCrashlytics.getInstance().log(
                        "Apple Sign-In launch failed: " + exception0.message
                    )
                    // The message is shown only while the fragment still has a view and a context.
                    val view0 = v.view
                    if (view0 != null) {
                        val context0 = view0.context
                        if (context0 != null) {
                            RequestSigner.showMessage(
                                context0,
                                "\u7121\u6CD5\u958B\u555F\u700F\u89BD\u5668\uFF0C\u8ACB\u78BA\u8A8D\u88DD\u7F6E\u5DF2\u5B89\u88DD\u700F\u89BD\u5668\u5F8C\u518D\u8A66"
                            )
                        }
                    }
                }
            }

            1 -> try {
                val googleSignInOptions0 =
                    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                // The ID token is requested for the client ID in the string resource, and email
                // access is requested as well.
                googleSignInOptions0.requestIdToken(v.getString(0x7F13007D))
                googleSignInOptions0.requestEmail()
                val googleSignInClient0 = GoogleSignIn.getClient(
                    v.requireActivity(),
                    googleSignInOptions0.build()
                )
                googleSignInClient0.signOut()
                val intent1 = googleSignInClient0.signInIntent
                // A null intent is logged to Logcat and Crashlytics, and nothing is launched.
                if (intent1 != null) {
                    v.webSignInLauncher.launch(intent1)
                } else {
                    Log.e("SignInFragment", "Google Sign-In intent is null")
                    FirebaseCrashlytics.getInstance().log("Google Sign-In intent is null")
                }
            } catch (exception1: Exception) {
                Log.e(
                    "SignInFragment",
                    "Google Sign-In failed: " + exception1.message,
                    exception1
                )
                FirebaseCrashlytics.getInstance().recordException(exception1)
                FirebaseCrashlytics.getInstance().log(
                    "Google Sign-In initialization failed: " + exception1.message
                )
            }

            2 -> {
                // Facebook is asked for the email and public_profile read permissions; the outcome
                // goes to the fragment's callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(
                    v,
                    v.callbackManager,
                    listOf(
                        "email",
                        "public_profile"
                    )
                )
            }

            3 -> {
                val navController0 = v.findNavController()
                val string2 = v.resources.getString(0x7F130195)
                // Both legal pages navigate from the same source destination with a title from
                // string resources; safeNavigateFrom takes that destination id as its last
                // argument.
                FragmentUtils.safeNavigateFrom(
                    navController0,
                    SignInToWebViewAction("https://www.reader.example/legal/service-terms", string2),
                    0x7F090391
                )
            }

            else -> {
                val navController1 = v.findNavController()
                val string3 = v.resources.getString(0x7F130178)
                FragmentUtils.safeNavigateFrom(
                    navController1,
                    SignInToWebViewAction("https://www.reader.example/legal/privacy-policy", string3),
                    0x7F090391
                )
            }
        }
    }
}
