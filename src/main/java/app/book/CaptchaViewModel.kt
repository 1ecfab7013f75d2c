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

/**
 * ViewModel for managing CAPTCHA state and operations.
 * Handles loading, state management, and validation.
 */
class CaptchaViewModel {
    
    companion object {
        @Volatile private var instance: CaptchaViewModel? = null

        fun getInstance(): CaptchaViewModel {
            return instance ?: synchronized(this) {
                instance ?: CaptchaViewModel().also { instance = it }
            }
        }

        /**
         * The method name is set as a custom key before the exception is recorded, so the report
         * carries it.
         */
        fun reportException(viewModel: CaptchaViewModel, method: String, exception: Exception) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("captcha_method", method)
            crashlytics.log("CaptchaViewModel.$method() exception: ${exception.message}")
            crashlytics.recordException(exception)
        }
    }

    // UI State
    private val _state = MutableLiveData(CaptchaState.IDLE)
    val state: LiveData<CaptchaState> = _state

    private val _enabled = MutableLiveData(false)
    val enabled: LiveData<Boolean> = _enabled

    // CAPTCHA Provider
    private val _provider = MutableLiveData(CaptchaProvider.DISABLED)
    val provider: LiveData<CaptchaProvider> = _provider

    // Token response
    private val _token = MutableLiveData<String?>(null)
    val token: LiveData<String?> = _token

    // Custom CAPTCHA data
    private val _customText = MutableLiveData("")
    private val _customImage = MutableLiveData<String?>(null)
    val customImage: LiveData<String?> = _customImage

    private val _customToken = MutableLiveData("")

    // Turnstile token
    private val _turnstileToken = MutableLiveData<String?>(null)
    val turnstileToken: LiveData<String?> = _turnstileToken

    // Error message
    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    // Captcha ID
    private val _captchaId = MutableLiveData<String?>(null)
    val captchaId: LiveData<String?> = _captchaId

    /**
     * Load custom image captcha from backend.
     */
    fun loadImageCaptcha() {
        // postValue works from any thread but applies later on the main thread, so reading state
        // right after this may still return the old value.
        _state.postValue(CaptchaState.LOADING)

        // A new scope is made on every call and is not tied to any lifecycle. Repeated calls run
        // overlapping loads, and nothing cancels them.
        CoroutineScope(Dispatchers.IO).launch {
            LoadImageCaptchaContinuation(this@CaptchaViewModel).invoke()
        }
    }

    /**
     * Refresh captcha.
     */
    fun refresh() {
        // The provider is read before anything is cleared. reset() would set it to DISABLED, which
        // makes refresh do nothing.
        val currentProvider = _provider.value
        Log.d("CaptchaViewModel", "Refreshing captcha, current provider: ${_provider.value}")

        // Clear previous data
        _customToken.value = ""
        _turnstileToken.value = null
        _error.value = null

        when (currentProvider) {
            CaptchaProvider.CUSTOM -> {
                Log.d("CaptchaViewModel", "Refreshing CUSTOM (image) captcha")
                loadImageCaptcha()
            }

            CaptchaProvider.TURNSTILE -> {
                Log.d("CaptchaViewModel", "Refreshing TURNSTILE captcha, clearing token")
                _turnstileToken.value = null
                // Turnstile needs no backend fetch, so the state goes straight to READY.
                _state.value = CaptchaState.READY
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
        // All writes here use setValue and require the main thread.
        _state.value = CaptchaState.IDLE
        _token.value = null
        _enabled.value = false
        _provider.value = CaptchaProvider.DISABLED
        _customText.value = ""
        _customImage.value = null
        _customToken.value = ""
        _turnstileToken.value = null
        _error.value = null
        _captchaId.value = null
    }

    /**
     * Check if captcha is valid.
     */
    fun isValid(): Boolean {
        // A disabled or never-set enabled flag means no captcha is required, so the check passes.
        if (_enabled.value != true) return true // No captcha required

        // CUSTOM needs both a non-empty answer and a non-empty token. A DISABLED or null provider
        // is always valid.
        return when (_provider.value) {
            CaptchaProvider.CUSTOM -> {
                _customText.value?.isNotEmpty() == true && _customToken.value?.isNotEmpty() == true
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
        return if (_provider.value == CaptchaProvider.CUSTOM) {
            // An empty answer is returned as null, so callers check for a single "no answer"
            // value.
            _customText.value?.takeIf { it.isNotEmpty() }
        } else {
            null
        }
    }

    /**
     * Get token response.
     */
    fun getToken(): String? {
        return when (_provider.value) {
            CaptchaProvider.CUSTOM -> _customToken.value?.takeIf { it.isNotEmpty() }
            // Unlike the custom token, this is not filtered, so an empty string can be returned.
            CaptchaProvider.TURNSTILE -> _turnstileToken.value
            else -> null
        }
    }

    /**
     * Sets the state to LOADING and requests the captcha on the IO dispatcher,
     * handing [onResult] to the request.
     */
    fun requestCaptchaToken(onResult: (Any?) -> Unit) {
        _state.postValue(CaptchaState.LOADING)

        CoroutineScope(Dispatchers.IO).launch {
            RequestCaptchaTokenStep(this@CaptchaViewModel, onResult).invoke()
        }
    }

    /**
     * Load captcha on the main dispatcher.
     */
    fun loadCaptcha(site_key: String) {
        // This runs on the main dispatcher, unlike the IO loads above.
        CoroutineScope(Dispatchers.Main).launch {
            LoadCaptchaStep(this@CaptchaViewModel, site_key).invoke()
        }
    }
}
