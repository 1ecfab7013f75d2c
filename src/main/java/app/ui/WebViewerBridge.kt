/*
 * Exposed to a WebView page through @JavascriptInterface, each method takes a string sent by the
 * page's script. binding and standalone parse it with Gson into a TclLibrarySignInPayload and
 * launch a GlobalScope coroutine that hands it to the application's account state, either to save
 * a binding or to sign in standalone; error only logs the string. Exceptions thrown before the
 * coroutine starts are logged and sent to Crashlytics with the raw arguments and a callback_type
 * key.
 */
package app.ui

import android.util.Log
import android.webkit.JavascriptInterface

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclLibrarySignInPayload

class WebViewerBridge {
    /**
     * WebView calls interface methods on its own background thread, not the main thread.
     */
    @JavascriptInterface
    fun binding(args: String) {
        try {
            val payload = Gson().fromJson(args, TclLibrarySignInPayload::class.java)
            val app = TaiwanCloudLibraryApplication.instance
            // With no application instance the payload is dropped without any log.
            if (app != null) {
                // The coroutine is tied to no lifecycle and the method returns to the page without
                // waiting; failures inside saveBinding are not caught by this try.
                GlobalScope.launch {
                    app.accountState.saveBinding(payload)
                }
            }
        } catch (e: Exception) {
            Log.e("WebViewerHook", "Error in binding callback", e)
            FirebaseCrashlytics.getInstance().apply {
                log("Binding callback failed - args: $args")
                setCustomKey("callback_type", "binding")
                recordException(e)
            }
        }
    }

    @JavascriptInterface
    fun error(args: String) {
        // Only logs the message at debug level; nothing is reported or acted on.
        Log.d("ERROR", args)
    }

    @JavascriptInterface
    fun standalone(args: String) {
        try {
            val payload = Gson().fromJson(args, TclLibrarySignInPayload::class.java)
            val app = TaiwanCloudLibraryApplication.instance
            if (app != null) {
                // Same flow as binding, but the payload goes to standaloneSignIn.
                GlobalScope.launch {
                    app.accountState.standaloneSignIn(payload)
                }
            }
        } catch (e: Exception) {
            Log.e("WebViewerHook", "Error in standalone callback", e)
            FirebaseCrashlytics.getInstance().apply {
                log("Standalone callback failed - args: $args")
                setCustomKey("callback_type", "standalone")
                recordException(e)
            }
        }
    }
}
