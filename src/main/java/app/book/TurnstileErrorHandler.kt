/*
 * Handles a Turnstile captcha error. The error is ignored unless the current provider is
 * Turnstile. Otherwise the error code is recorded in Crashlytics, and the handler then either
 * switches to the custom image captcha or posts an error message with the ERROR state.
 */
package app.book

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.enums.CaptchaProvider
import tw.zallevia.voler.enums.CaptchaState

fun handleTurnstileError(viewModel: CaptchaViewModel, errorCode: String) {
    if (viewModel.mutableProvider.value != CaptchaProvider.TURNSTILE) {
        Log.w("CaptchaViewModel", "Turnstile error ignored (provider=${viewModel.mutableProvider.value}): $errorCode")
        return  // 不是 Turnstile 模式，忽略 Turnstile 的 error 回調
    }
    Log.e("CaptchaViewModel", "Turnstile error: $errorCode")
    val params = mapOf("error_code" to errorCode)
    val crashlytics = FirebaseCrashlytics.getInstance()
    for ((key, value) in params) {
        crashlytics.setCustomKey(key, value)
    }
    crashlytics.log("CaptchaViewModel event: turnstile_error")
    val fallback = viewModel.mutableToken.value?.fallback
    // Falling back needs a fallback config that is present and enabled, with its provider exactly
    // "custom". For example, an enabled fallback with any other provider still ends in ERROR.
    val canFallback = fallback != null && fallback.enabled && fallback.provider == "custom"

    if (canFallback) {
        Log.d("CaptchaViewModel", "Switching to fallback (custom)")
        // postValue works from any thread, but it applies later on the main thread, so
        // loadImageCaptcha may still see the old provider.
        viewModel.mutableProvider.postValue(CaptchaProvider.CUSTOM)
        viewModel.loadImageCaptcha()
    } else {
        // The error code is shown to the user inside the message text.
        viewModel.mutableError.postValue("驗證失敗：$errorCode")
        viewModel.mutableState.postValue(CaptchaState.ERROR)
    }
}
