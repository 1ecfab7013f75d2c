/*
 * Fetches the image captcha on the calling dispatcher and finishes on the main thread: a response
 * goes to ImageCaptchaLoadStep, while any Exception is logged, reported to Crashlytics under
 * "loadImageCaptcha" and answered by CaptchaErrorStep.
 */
package app.book

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.protocols.CaptchaApi

internal class LoadImageCaptchaContinuation(
    val viewModel: CaptchaViewModel
) {
    suspend fun invoke() {
        try {
            val api = CaptchaApi.service
            val response = api.getImageCaptcha()
            // Only the API call runs off the main thread; the step that consumes the response runs
            // on Main.
            withContext(Dispatchers.Main) {
                (ImageCaptchaLoadStep(response, viewModel, null) as suspend CoroutineScope.() -> Unit)()
            }
        } catch (e: Exception) {
            Log.e("CaptchaViewModel", "Image captcha load exception", e)
            CaptchaViewModel.reportException(viewModel, "loadImageCaptcha", e)
            withContext(Dispatchers.Main) {
                (CaptchaErrorStep(viewModel, null) as suspend CoroutineScope.() -> Unit)()
            }
        }
    }
}
