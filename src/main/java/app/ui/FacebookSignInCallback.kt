/*
 * Receives the Facebook SDK's login outcome. Only a success goes on to sign in, while a cancel or
 * an error is just logged.
 */
package app.ui

import android.util.Log
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.fragments.SignInFragment

/** Facebook login result of SignInFragment: the access token signs in through FacebookSignInCall. */
class FacebookSignInCallback(private val fragment: SignInFragment) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        // The token string is read here, and signIn receives the call's invoke as a function
        // reference.
        fragment.signIn(AccountType.Facebook, FacebookSignInCall(result.accessToken.token)::invoke)
    }

    override fun onCancel() {
        Log.d("SIGN-IN", "Facebook sign-in cancelled")
    }

    override fun onError(error: FacebookException) {
        Log.e("SIGN-IN", "Facebook sign-in failed", error)
    }
}
