/*
 * Keeps one process-wide captcha state holder that fetches the backend's captcha settings, picks
 * Turnstile, an image captcha or none, and exposes each piece of that state as LiveData for
 * screens to observe. loadConfig runs first: it stores the payload, sets the provider and the
 * required flag, then either marks Turnstile READY or chains into loadImageCaptcha for the image
 * mode. The UI then feeds back typed text or a Turnstile token through the setters, and
 * getCaptchaToken, getCaptchaIdForSubmit and getCanSubmit read that shared state at submit time.
 * Network calls run on the IO dispatcher and results are written on the main thread; failures
 * either drop the captcha requirement or set the ERROR state.
 */
package tw.zallevia.voler.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tw.zallevia.voler.enums.CaptchaProvider
import tw.zallevia.voler.enums.CaptchaState
import tw.zallevia.voler.protocols.CaptchaApi
import tw.zallevia.voler.protocols.TclCaptchaConfigPayload
import tw.zallevia.voler.protocols.TclCaptchaUpdatePrompt

/**
 * 驗證碼 ViewModel
 * 視圖模型：統一管理驗證碼狀態
 *
 * 負責功能：
 * 1. 從後端拉取當前生效的驗證碼設定
 * 2. 管理 Cloudflare Turnstile 狀態
 * 3. 管理自訂圖形驗證碼狀態（自動載入、刷新）
 * 4. 判斷當前可用的驗證碼類型
 * 5. Token 驗證（用於提交請求）
 *
 * 使用方式：
 * ```kotlin
 * val captchaVM = CaptchaViewModel.getInstance()
 *
 * // 監聽狀態
 * captchaVM.state.observe(this) { state -> ... }
 *
 * // 載入配置
 * captchaVM.loadConfig { isRequired -> ... }
 *
 * // 獲取驗證碼 Token
 * val token = captchaVM.getCaptchaToken()
 * ```
 */
class CaptchaViewModel private constructor() {

    companion object {
        private const val TAG = "CaptchaViewModel"

        @Volatile
        private var INSTANCE: CaptchaViewModel? = null

        /**
         * 獲取單例實例
         */
        fun getInstance(): CaptchaViewModel {
            // Double-checked locking: the outer read skips the lock once an instance exists, and
            // the inner read stops two threads that both saw null from creating two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CaptchaViewModel().also { INSTANCE = it }
            }
        }
    }

    // MARK: - LiveData
    private val _state = MutableLiveData(CaptchaState.IDLE)
    /**
     * Screens get read-only views, and only this class writes the backing MutableLiveData fields.
     */
    val state: LiveData<CaptchaState> = _state

    /**
     * Holds the last successful payload, whose fallback settings handleTurnstileError reads; it is
     * null until loadConfig succeeds and again after reset.
     */
    private val _config = MutableLiveData<TclCaptchaConfigPayload?>(null)
    val config: LiveData<TclCaptchaConfigPayload?> = _config

    private val _isRequired = MutableLiveData(false)
    val isRequired: LiveData<Boolean> = _isRequired

    private val _currentProvider = MutableLiveData(CaptchaProvider.DISABLED)
    val currentProvider: LiveData<CaptchaProvider> = _currentProvider

    // 圖形驗證碼相關
    private val _captchaId = MutableLiveData("")
    /**
     * An empty string means no image captcha id is known, and both getCaptchaIdForSubmit and
     * getCanSubmit treat it as missing.
     */
    val captchaId: LiveData<String> = _captchaId

    private val _captchaSvgData = MutableLiveData<ByteArray?>(null)
    /**
     * Holds the raw response body bytes of the image request exactly as received.
     */
    val captchaSvgData: LiveData<ByteArray?> = _captchaSvgData

    // 用戶輸入
    private val _userInput = MutableLiveData("")
    val userInput: LiveData<String> = _userInput

    // Turnstile Token
    private val _turnstileToken = MutableLiveData<String?>(null)
    val turnstileToken: LiveData<String?> = _turnstileToken

    // 錯誤訊息
    private val _errorMessage = MutableLiveData<String?>(null)
    val errorMessage: LiveData<String?> = _errorMessage

    // 升級提示
    private val _showUpdatePrompt = MutableLiveData<TclCaptchaUpdatePrompt?>(null)
    val showUpdatePrompt: LiveData<TclCaptchaUpdatePrompt?> = _showUpdatePrompt

    // MARK: - 計算屬性

    /**
     * 獲取當前驗證碼 Token
     */
    fun getCaptchaToken(): String? {
        // With provider CUSTOM and input "", the result is null, the same as no answer; DISABLED
        // or an unset provider always gives null.
        return when (_currentProvider.value) {
            CaptchaProvider.TURNSTILE -> _turnstileToken.value
            CaptchaProvider.CUSTOM -> _userInput.value?.takeIf { it.isNotEmpty() }
            else -> null
        }
    }

    /**
     * 獲取當前 captchaId（圖形驗證碼模式使用）
     */
    fun getCaptchaIdForSubmit(): String? {
        // The id is offered only in image mode, so a leftover id is never sent once the provider
        // has changed.
        if (_currentProvider.value != CaptchaProvider.CUSTOM) return null
        return _captchaId.value?.takeIf { it.isNotEmpty() }
    }

    /**
     * 當前是否可以提交（驗證碼已完成）
     */
    fun getCanSubmit(): Boolean {
        // When no captcha is required, including after a failed config load that forces false,
        // submitting is always allowed whatever the provider.
        if (_isRequired.value != true) return true

        // Example: required with TURNSTILE and a null token gives false, and CUSTOM needs both a
        // non-empty id and non-empty input.
        return when (_currentProvider.value) {
            CaptchaProvider.TURNSTILE -> !_turnstileToken.value.isNullOrEmpty()
            CaptchaProvider.CUSTOM ->
                !_captchaId.value.isNullOrEmpty() && !_userInput.value.isNullOrEmpty()
            else -> true
        }
    }

    // MARK: - 配置管理

    /**
     * 從後端拉取當前生效的驗證碼設定
     *
     * @param completion 完成回調，返回當前是否需要驗證碼
     */
    fun loadConfig(completion: ((Boolean) -> Unit)? = null) {
        // postValue is used so the call can start from any thread; the LOADING value reaches
        // observers later on the main thread.
        _state.postValue(CaptchaState.LOADING)

        // Each call gets its own scope, so overlapping calls run independently and whichever
        // finishes last writes the final values.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = CaptchaApi.service.getCaptchaConfig()

                // LiveData.value may only be set on the main thread, so every result is applied
                // inside this block.
                withContext(Dispatchers.Main) {
                    val payload = response.payload
                    // Both the success flag and a non-null payload are needed; anything else takes
                    // the degrade path below.
                    if (response.success && payload != null) {
                        _config.value = payload
                        _isRequired.value = payload.required
                        // The provider chosen here drives the branch below and every later getter
                        // until refresh, fallback or reset changes it.
                        val provider = CaptchaProvider.fromString(payload.provider)
                        _currentProvider.value = provider

                        android.util.Log.d(TAG, "Config loaded: required=${payload.required}, provider=$provider")

                        // 檢查是否需要升級提示
                        payload.updatePrompt?.let { prompt ->
                            if (prompt.show) {
                                android.util.Log.d(TAG, "Update prompt required: ${prompt.title}")
                                // The prompt is published only when show is true and stays until
                                // dismissUpdatePrompt or reset clears it.
                                _showUpdatePrompt.value = prompt
                            }
                        }

                        // 根據類型初始化
                        if (payload.required) {
                            // In image mode the fetch starts at once, so state goes LOADING then
                            // READY or ERROR; Turnstile sits at READY waiting for its widget.
                            when (provider) {
                                CaptchaProvider.TURNSTILE -> {
                                    _state.value = CaptchaState.READY
                                }
                                CaptchaProvider.CUSTOM -> {
                                    loadImageCaptcha()
                                }
                                CaptchaProvider.DISABLED -> {
                                    _state.value = CaptchaState.IDLE
                                }
                            }
                        } else {
                            _state.value = CaptchaState.IDLE
                        }

                        // Runs on the main thread after the state is set; in CUSTOM mode it fires
                        // before the image request has finished.
                        completion?.invoke(payload.required)
                    } else {
                        android.util.Log.w(TAG, "Config load failed: ${response.error?.status}")
                        // 降級處理：當設定載入失敗時，不阻擋業務操作
                        _state.value = CaptchaState.IDLE
                        // An unusable response is treated as "no captcha needed" so the caller's
                        // operation is not blocked.
                        _isRequired.value = false
                        completion?.invoke(false)
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Config load exception", e)
                logCrashlyticsError("loadConfig", e)
                withContext(Dispatchers.Main) {
                    // 降級處理：載入異常時不阻擋業務操作
                    _state.value = CaptchaState.IDLE
                    _isRequired.value = false
                    // The user-facing message is set only on an exception, not on an unsuccessful
                    // response.
                    _errorMessage.value = "驗證碼配置載入失敗"
                    completion?.invoke(false)
                }
            }
        }
    }

    // MARK: - 圖形驗證碼

    /**
     * 載入圖形驗證碼
     */
    fun loadImageCaptcha() {
        _state.postValue(CaptchaState.LOADING)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = CaptchaApi.service.getImageCaptcha()

                withContext(Dispatchers.Main) {
                    // A successful status alone is not enough; a body must also be present to have
                    // image data to show.
                    if (response.isSuccessful && response.body() != null) {
                        // A missing header leaves the id empty, so getCanSubmit stays false even
                        // though the image may be displayed.
                        val captchaIdHeader = response.headers()["X-Captcha-Id"] ?: ""
                        _captchaId.value = captchaIdHeader
                        // bytes() reads the whole body into memory in one pass.
                        val svgData = response.body()?.bytes()
                        _captchaSvgData.value = svgData

                        android.util.Log.d(TAG, "Image captcha loaded: captchaId=$captchaIdHeader, size=${svgData?.size}")
                        _state.value = CaptchaState.READY
                    } else {
                        android.util.Log.w(TAG, "Image captcha load failed: ${response.code()}")
                        _state.value = CaptchaState.ERROR
                        _errorMessage.value = "驗證碼圖片載入失敗"
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Image captcha load exception", e)
                logCrashlyticsError("loadImageCaptcha", e)
                withContext(Dispatchers.Main) {
                    _state.value = CaptchaState.ERROR
                    _errorMessage.value = "驗證碼圖片載入失敗"
                }
            }
        }
    }

    /**
     * 設置用戶輸入（圖形驗證碼）
     */
    fun setUserInput(input: String) {
        // Uses setValue, so it must be called on the main thread.
        _userInput.value = input
    }

    // MARK: - Token 管理

    /**
     * 設置 Turnstile Token
     */
    fun setTurnstileToken(token: String) {
        // postValue lets the Turnstile callback arrive on any thread; the state moves to SUCCESS
        // with the token.
        _turnstileToken.postValue(token)
        _state.postValue(CaptchaState.SUCCESS)
        android.util.Log.d(TAG, "Turnstile token set")
    }

    /**
     * 處理 Turnstile 錯誤
     */
    fun handleTurnstileError(errorCode: String) {
        android.util.Log.e(TAG, "Turnstile error: $errorCode")
        logCrashlyticsEvent("turnstile_error", mapOf("error_code" to errorCode))

        // 檢查是否需要降級
        val fallback = _config.value?.fallback
        // Falls back only when the loaded config enables it and names exactly "custom"; otherwise,
        // including before any config loads, it reports ERROR.
        if (fallback?.enabled == true && fallback.provider == "custom") {
            switchToFallback()
        } else {
            _errorMessage.postValue("驗證失敗：$errorCode")
            _state.postValue(CaptchaState.ERROR)
        }
    }

    /**
     * 處理 Turnstile Token 過期
     */
    fun handleTurnstileExpired() {
        android.util.Log.w(TAG, "Turnstile token expired")
        // Clearing the token makes getCanSubmit false again until the widget delivers a new one.
        _turnstileToken.postValue(null)
        _state.postValue(CaptchaState.READY)
        _errorMessage.postValue("驗證已過期，請重新驗證")
    }

    /**
     * 切換到降級模式（圖形驗證碼）
     */
    fun switchToFallback() {
        android.util.Log.d(TAG, "Switching to fallback (custom)")
        // The provider switch is posted while loadImageCaptcha starts immediately, so the fetch
        // begins before observers see CUSTOM.
        _currentProvider.postValue(CaptchaProvider.CUSTOM)
        loadImageCaptcha()
    }

    /**
     * 刷新驗證碼
     */
    fun refresh() {
        android.util.Log.d(TAG, "Refreshing captcha, current provider: ${_currentProvider.value}")
        // Input, token and message are cleared first so a stale answer is not submitted against
        // the new challenge.
        clearInput()
        when (_currentProvider.value) {
            CaptchaProvider.CUSTOM -> {
                android.util.Log.d(TAG, "Refreshing CUSTOM (image) captcha")
                loadImageCaptcha()
            }
            CaptchaProvider.TURNSTILE -> {
                android.util.Log.d(TAG, "Refreshing TURNSTILE captcha, clearing token")
                // No network call is made here; clearing the token and returning to READY signals
                // the widget to run again.
                _turnstileToken.value = null
                _state.value = CaptchaState.READY
                android.util.Log.d(TAG, "TURNSTILE token cleared, state set to READY")
            }
            else -> {
                // DISABLED 或 null，不需要刷新
                android.util.Log.d(TAG, "Captcha provider is DISABLED or null, no refresh needed")
            }
        }
    }

    /**
     * 清除輸入
     */
    fun clearInput() {
        // The captcha id and image data are left untouched, so the current image challenge stays
        // valid.
        _userInput.value = ""
        _turnstileToken.value = null
        _errorMessage.value = null
    }

    /**
     * 關閉升級提示
     */
    fun dismissUpdatePrompt() {
        _showUpdatePrompt.value = null
    }

    /**
     * 重置所有狀態
     */
    fun reset() {
        android.util.Log.d(TAG, "Resetting all state")
        // Restores every field to its construction default, so loadConfig must run again before a
        // captcha is used.
        _state.value = CaptchaState.IDLE
        _config.value = null
        _isRequired.value = false
        _currentProvider.value = CaptchaProvider.DISABLED
        _captchaId.value = ""
        _captchaSvgData.value = null
        _userInput.value = ""
        _turnstileToken.value = null
        _errorMessage.value = null
        _showUpdatePrompt.value = null
    }

    // MARK: - Crashlytics 錯誤監控

    /**
     * 記錄驗證碼操作異常到 Crashlytics（包含 method）
     */
    private fun logCrashlyticsError(method: String, exception: Exception) {
        // setCustomKey overwrites the previous value, so the key reflects the most recent failing
        // method.
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("captcha_method", method)
            log("CaptchaViewModel.$method() exception: ${exception.message}")
            recordException(exception)
        }
    }

    /**
     * 記錄驗證事件到 Crashlytics
     */
    private fun logCrashlyticsEvent(event: String, params: Map<String, String>) {
        FirebaseCrashlytics.getInstance().apply {
            // These keys persist and are overwritten by later events with the same key names.
            params.forEach { (key, value) -> setCustomKey(key, value) }
            log("CaptchaViewModel event: $event")
        }
    }
}
