/*
 * AppleSignInCallbackActivity receives the sign-in callback link and passes it on only if its
 * scheme is example.reader and its host is apple-callback. It also requires the PkceStateStore
 * kept in the private apple_sign_in_prefs preferences to hold a pending state. If both hold, it
 * starts SignInActivity with the same link; either way it finishes at once.
 */
package tw.zallevia.voler

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.sync.PkceStateStore
import java.net.URI

/**
 * Receives the Apple sign-in callback deep link and, when a sign-in is pending in
 * [PkceStateStore], hands the callback URI on to [SignInActivity].
 */
class AppleSignInCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent?.data
        if (data != null) {
            val text = data.toString()
            val uri =
                if (text.isNotEmpty()) {
                    // A link that is not a valid URI becomes null and is ignored rather than
                    // crashing the activity.
                    try {
                        URI(text)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
            val isAppleCallback = uri != null &&
                uri.scheme == "example.reader" && uri.host == "apple-callback"
            if (isAppleCallback) {
                val store = PkceStateStore(applicationContext.getSharedPreferences("apple_sign_in_prefs", MODE_PRIVATE))
                val pending = store.load()
                if (pending != null) {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing SignInActivity on the back
                    // stack, which receives the link through onNewIntent, after the activities
                    // above it are cleared.
                    val routed = Intent(this, SignInActivity::class.java).setData(data).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    startActivity(routed)
                }
            }
        }
        // Runs in every case, including a missing, malformed or unexpected link, so nothing of
        // this screen stays visible.
        finish()
    }
}
