/*
 * Requests the captcha configuration, then runs a ConfigLoadStep on the main thread with the
 * response and the callback. If the request or that step throws, the error is logged and reported
 * through CaptchaViewModel.reportException. A CaptchaResetStep then runs on the main thread with
 * the same callback.
 */
package app.book

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.protocols.CaptchaApi

suspend fun loadCaptchaConfig(viewModel: CaptchaViewModel, callback: (Any?) -> Unit) {
    try {
        val response = CaptchaApi.service.getCaptchaConfig()
        withContext(Dispatchers.Main) {
            (ConfigLoadStep(response, viewModel, callback, null) as suspend CoroutineScope.() -> Unit)()
        }
    } catch (e: Exception) {
        Log.e("CaptchaViewModel", "Config load exception", e)
        CaptchaViewModel.reportException(viewModel, "loadConfig", e)

        withContext(Dispatchers.Main) {
            (CaptchaResetStep(viewModel, callback, null) as suspend CoroutineScope.() -> Unit)()
        }
    }
}
