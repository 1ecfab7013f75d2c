/*
 * Holds captcha UI state as writable MutableLiveData fields, each paired with a read-only LiveData
 * view, and getInstance hands out one shared instance. The image captcha load runs on the IO
 * dispatcher and finishes on the main thread, while the Turnstile callbacks post their token and
 * state from any thread. isValid, getToken and getCustomText read the current provider to decide
 * which answer counts, so getToken and getCustomText return null until the provider is CUSTOM or
 * TURNSTILE. Methods that assign value directly must run on the main thread; those using postValue
 * may be called from any thread.
 */
package app.book

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tw.zallevia.voler.enums.CaptchaProvider
import tw.zallevia.voler.enums.CaptchaState
import tw.zallevia.voler.protocols.TclCaptchaConfigPayload
import tw.zallevia.voler.protocols.TclCaptchaUpdatePrompt

/**
 * ViewModel for managing CAPTCHA state and operations.
 * Handles loading, state management, and validation.
 */
class CaptchaViewModel {
    
    companion object {
        @Volatile private var instance: CaptchaViewModel? = null

        /**
         * Double-checked locking: the unsynchronized read of the volatile field serves the common
         * case, and the second check inside the lock stops two threads that both saw null from
         * each creating an instance.
         */
        fun getInstance(): CaptchaViewModel {
            return instance ?: synchronized(this) {
                instance ?: CaptchaViewModel().also { instance = it }
            }
        }

        /**
         * Tags the Crashlytics report with the method name as a custom key and a log line before
         * recording the exception, so the report shows which captcha call failed.
         */
        fun reportException(viewModel: CaptchaViewModel, method: String, exception: Exception) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("captcha_method", method)
            crashlytics.log("CaptchaViewModel.$method() exception: ${exception.message}")
            crashlytics.recordException(exception)
        }
    }

    // UI State
    @JvmField val mutableState = MutableLiveData(CaptchaState.IDLE)
    val state: LiveData<CaptchaState> = mutableState

    @JvmField val mutableEnabled = MutableLiveData(false)
    val enabled: LiveData<Boolean> = mutableEnabled

    // CAPTCHA Provider
    @JvmField val mutableProvider = MutableLiveData(CaptchaProvider.DISABLED)
    val provider: LiveData<CaptchaProvider> = mutableProvider

    // Token response
    @JvmField val mutableToken = MutableLiveData<TclCaptchaConfigPayload?>(null)
    val token: LiveData<TclCaptchaConfigPayload?> = mutableToken

    // Custom CAPTCHA data
    private val _customText = MutableLiveData("")
    @JvmField val mutableImageCaptcha = MutableLiveData<ByteArray?>(null)
    val imageCaptcha: LiveData<ByteArray?> = mutableImageCaptcha

    @JvmField val customToken = MutableLiveData("")

    // Turnstile token
    private val _turnstileToken = MutableLiveData<String?>(null)
    val turnstileToken: LiveData<String?> = _turnstileToken

    // Error message
    @JvmField val mutableError = MutableLiveData<String?>(null)
    val error: LiveData<String?> = mutableError

    // Captcha ID
    @JvmField val mutableCaptchaId = MutableLiveData<TclCaptchaUpdatePrompt?>(null)
    val captchaId: LiveData<TclCaptchaUpdatePrompt?> = mutableCaptchaId

    /**
     * Load custom image captcha from backend.
     */
    fun loadImageCaptcha() {
        // postValue lets this be called off the main thread; observers see LOADING once the posted
        // value is applied on the main thread.
        mutableState.postValue(CaptchaState.LOADING)

        CoroutineScope(Dispatchers.IO).launch {
            LoadImageCaptchaContinuation(this@CaptchaViewModel).invoke()
        }
    }

    /**
     * Refresh captcha.
     */
    fun refresh() {
        // The provider is read before the clears and refresh never changes it; the direct value
        // assignments below mean refresh must run on the main thread.
        val currentProvider = mutableProvider.value
        Log.d("CaptchaViewModel", "Refreshing captcha, current provider: ${mutableProvider.value}")

        // Clear previous data
        customToken.value = ""
        _turnstileToken.value = null
        mutableError.value = null

        when (currentProvider) {
            CaptchaProvider.CUSTOM -> {
                Log.d("CaptchaViewModel", "Refreshing CUSTOM (image) captcha")
                loadImageCaptcha()
            }

            CaptchaProvider.TURNSTILE -> {
                Log.d("CaptchaViewModel", "Refreshing TURNSTILE captcha, clearing token")
                _turnstileToken.value = null
                mutableState.value = CaptchaState.READY
                Log.d("CaptchaViewModel", "TURNSTILE token cleared, state set to READY")
            }

            else -> {
                Log.d("CaptchaViewModel", "Captcha provider is DISABLED or null, no refresh needed")
                // No action needed for disabled captcha
            }
        }
    }

    /**
     * Reset state.
     */
    fun reset() {
        Log.d("CaptchaViewModel", "Resetting all state")
        // Assigns every field its initial value directly, so it must run on the main thread;
        // afterwards isValid returns true because captcha is no longer enabled.
        mutableState.value = CaptchaState.IDLE
        mutableToken.value = null
        mutableEnabled.value = false
        mutableProvider.value = CaptchaProvider.DISABLED
        _customText.value = ""
        mutableImageCaptcha.value = null
        customToken.value = ""
        _turnstileToken.value = null
        mutableError.value = null
        mutableCaptchaId.value = null
    }

    /**
     * Check if captcha is valid.
     */
    fun isValid(): Boolean {
        // With captcha disabled any form passes, e.g. enabled false with provider CUSTOM and empty
        // text still gives true.
        if (mutableEnabled.value != true) return true // No captcha required

        return when (mutableProvider.value) {
            CaptchaProvider.CUSTOM -> {
                // Both the typed answer and customToken must be non-empty: text "ab" with
                // customToken "" gives false.
                _customText.value?.isNotEmpty() == true && customToken.value?.isNotEmpty() == true
            }
            CaptchaProvider.TURNSTILE -> {
                _turnstileToken.value?.isNotEmpty() == true
            }
            else -> true
        }
    }

    /**
     * Get custom text response.
     */
    fun getCustomText(): String? {
        return if (mutableProvider.value == CaptchaProvider.CUSTOM) {
            // An empty answer is reported as null, the same as for a non-CUSTOM provider.
            _customText.value?.takeIf { it.isNotEmpty() }
        } else {
            null
        }
    }

    /**
     * Get token response.
     */
    fun getToken(): String? {
        return when (mutableProvider.value) {
            CaptchaProvider.CUSTOM -> customToken.value?.takeIf { it.isNotEmpty() }
            // The Turnstile token is returned as stored, without the empty check applied to the
            // CUSTOM token.
            CaptchaProvider.TURNSTILE -> _turnstileToken.value
            else -> null
        }
    }

    /** The user's answer to the image captcha, as typed. */
    fun setCustomText(text: String) {
        _customText.value = text
    }

    fun setTurnstileToken(token: String) {
        // Both values are posted, so this may be called from any thread; isValid sees the token
        // only once the posted value has been applied on the main thread.
        _turnstileToken.postValue(token)
        mutableState.postValue(CaptchaState.SUCCESS)
    }

    /** A Turnstile failure falls back to the image captcha when the config offers it. */
    fun handleTurnstileError(errorCode: String) = handleTurnstileError(this, errorCode)

    fun handleTurnstileExpired() {
        // Dropping the token makes isValid false for TURNSTILE until setTurnstileToken delivers a
        // new one, and the fixed message is posted to error.
        _turnstileToken.postValue(null)
        mutableState.postValue(CaptchaState.READY)
        mutableError.postValue("驗證已過期，請重新驗證")
    }

    /**
     * Sets the state to LOADING and requests the captcha on the IO dispatcher,
     * handing [onResult] to the request.
     */
    fun requestCaptchaToken(onResult: (Any?) -> Unit) {
        mutableState.postValue(CaptchaState.LOADING)

        CoroutineScope(Dispatchers.IO).launch {
            // onResult is passed through unchanged; this method itself never calls it.
            loadCaptchaConfig(this@CaptchaViewModel, onResult)
        }
    }

    /**
     * Load captcha on the main dispatcher.
     */
    fun loadCaptcha(site_key: String) {
        // The Main dispatcher makes the direct value assignments valid whatever thread calls this;
        // site_key is only logged here.
        CoroutineScope(Dispatchers.Main).launch {
            Log.d("CaptchaViewModel", "Loading TURNSTILE captcha for $site_key")
            mutableProvider.value = CaptchaProvider.TURNSTILE
            mutableState.value = CaptchaState.READY
        }
    }
}
