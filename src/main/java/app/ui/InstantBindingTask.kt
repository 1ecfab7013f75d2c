/*
 * Handles a scanned instant-binding QR code. It stops the camera, then requires an active
 * cellular, Wi-Fi or Ethernet network. It parses the last scan as a URL with a fixed host and
 * path, then reads the site, instant, host, id and ticket query parameters. Every failed check
 * reports false with a status code through one BindingCallback and returns. Only when all checks
 * pass is a RentalRequestCoroutine started with the shared BindingManager.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.binding.BindingCallback
import app.sync.BindingManager
import app.sync.RentalRequestCoroutine
import app.sync.RequestSigner
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.ScanBindingFragment

class InstantBindingTask(private val fragment: ScanBindingFragment) {

    @OptIn(DelicateCoroutinesApi::class)
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The camera is not restarted in any branch below, so it stays stopped whether binding
        // proceeds or fails.
        fragment.cameraSource?.stop()
        val bindingManager = BindingManager.getInstance()
        val scannedText = fragment.lastScanValue
        val callback = BindingCallback(fragment, 7)

        // Require an active cellular, Wi-Fi or Ethernet connection
        val context = TaiwanCloudLibraryApplication.instance
        // Without the application instance the connectivity service can't be reached, so this is
        // reported as no network.
        if (context == null) {
            callback(false, TclStatusCode.NetworkUnavailable)
            return
        }
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        val caps = cm.getNetworkCapabilities(network)
        // Null capabilities, as when there is no active network, count as disconnected.
        val isConnected = caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))

        if (!isConnected) {
            callback(false, TclStatusCode.NetworkUnavailable)
            return
        }

        // Text that is not a well-formed URL, e.g. a bare number with no protocol, is logged with
        // the raw text as a custom key. It is then reported as InstantNotSupported rather than as
        // a network error.
        val feedbackUrl = try {
            URL(scannedText)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().setCustomKey("error_type", "binding_instant_invalid_url")
            FirebaseCrashlytics.getInstance().setCustomKey("scanned_text", scannedText)
            FirebaseCrashlytics.getInstance().log("BindingManager.instant() received invalid URL format: $scannedText")
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e("BindingManager", "Invalid URL format in instant(): $scannedText", e)
            callback(false, TclStatusCode.InstantNotSupported)
            return
        }

        // Host and path must match exactly, so a trailing slash or any other host is rejected; the
        // query string is free.
        if (feedbackUrl.host != "event.example" || feedbackUrl.path != "/codeQR/instant.html") {
            callback(false, TclStatusCode.InstantNotSupported)
            return
        }

        // Parameters are checked in the order site, instant, host, id, ticket, and the first
        // missing one ends the task with InstantNotSupported.
        val site = RequestSigner.queryParameter(feedbackUrl, "site")
        if (site == null) {
            callback(false, TclStatusCode.InstantNotSupported)
            return
        }

        val instant = RequestSigner.queryParameter(feedbackUrl, "instant")
        // The flag must be exactly the text 1, so values such as true or 01 are rejected.
        if (instant == null || instant != "1") {
            callback(false, TclStatusCode.InstantNotSupported)
            return
        }

        // This host comes from the query string, not from the scanned URL's own host, and is
        // passed on to the rental request.
        val host = RequestSigner.queryParameter(feedbackUrl, "host")
        if (host == null) {
            callback(false, TclStatusCode.InstantNotSupported)
            return
        }

        val bookId = RequestSigner.queryParameter(feedbackUrl, "id")
        if (bookId == null) {
            callback(false, TclStatusCode.InstantNotSupported)
            return
        }
        val ticket = RequestSigner.queryParameter(feedbackUrl, "ticket")
        if (ticket == null) {
            callback(false, TclStatusCode.InstantNotSupported)
            return
        } else {
            // Launched on GlobalScope, so the rental request is not tied to the caller's scope,
            // and invoke returns before the request finishes.
            GlobalScope.launch {
                val instantBinding = RentalRequestCoroutine(
                    host,
                    site,
                    bookId,
                    callback,
                    ticket,
                    bindingManager
                )
                instantBinding.run()
            }
        }
    }
}
