package tw.zallevia.voler.protocols

import retrofit2.Retrofit

object TclProtocolApi {

    /**
     * Host URL reads captchaBaseUrl, not baseUrl.
     */
    val currentHostBaseUrl: String
        get() = captchaBaseUrl

    val currentBaseUrl: String
        get() = baseUrl

    /**
     * 是否使用本地伺服器
     * 已停用，固定為 false
     */
    val isUsingLocalServer: Boolean
        get() = false

    /**
     * 本地伺服器位址
     */
    val localServerHost: String
        get() = "127.0.0.1:3200"

    /**
     * Each read of retrofitService calls create() on this instance again and returns a new proxy,
     * so keep it in a local for repeated calls.
     */
    @Volatile
    private var retrofitInstance: Retrofit = createRetrofit()

    /**
     * 取得 Retrofit service 實例
     */
    val retrofitService: TclProtocolService
        get() = retrofitInstance.create(TclProtocolService::class.java)

    /**
     * 設定是否使用本地伺服器（已停用）
     */
    fun useLocalServer(useLocal: Boolean) {
        // 已停用
    }

    /**
     * 設定本地伺服器位址（已停用）
     * @param host 伺服器位址
     */
    fun setLocalServerHost(host: String) {
        // 已停用
    }

    internal fun notifyCaptchaApiRefresh() {
        CaptchaApi.refresh()
    }

    internal fun notifySecurityApiRefresh() {
        SecurityApi.refresh()
    }
}
