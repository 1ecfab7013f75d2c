/*
 * Keeps one shared Retrofit instance and hands out a TclProtocolService built from it; each read
 * of retrofitService calls create on whichever instance is current. Changing the local-server
 * choice or host stores the value and then calls refresh, which rebuilds the instance and
 * refreshes CaptchaApi and SecurityApi.
 */
package tw.zallevia.voler.protocols

import retrofit2.Retrofit

object TclProtocolApi {

    /**
     * These getters run their helper on every read, so they reflect the latest settings rather
     * than a cached value.
     */
    val currentHostBaseUrl: String
        get() = getCaptchaBaseUrl()

    val currentBaseUrl: String
        get() = getBaseUrl()

    /**
     * 是否使用本地伺服器（debug_use_local_server）
     */
    val isUsingLocalServer: Boolean
        get() = isLocalServerEnabled()

    /**
     * 本地伺服器位址（debug_local_server_host）
     */
    val localServerHost: String
        get() = localServerHostOrDefault()

    /**
     * Volatile makes a rebuilt instance from refresh visible to other threads that read
     * retrofitService.
     */
    @Volatile
    private var retrofitInstance: Retrofit = createRetrofit()

    /**
     * 取得 Retrofit service 實例
     */
    val retrofitService: TclProtocolService
        /**
         * Renames the getter so its JVM signature does not clash with the explicit
         * getRetrofitService function.
         */
        @JvmName("retrofitService")
        get() = retrofitInstance.create(TclProtocolService::class.java)

    /** The same service, under the name some callers use. */
    fun getRetrofitService(): TclProtocolService = retrofitService

    /**
     * 設定是否使用本地伺服器，並以新的位址重建各 Retrofit
     */
    fun useLocalServer(useLocal: Boolean) {
        // The value is stored before refresh runs, so the rebuild happens after the new setting is
        // saved.
        saveLocalServerSetting(useLocal, null)
        refresh()
    }

    /**
     * 設定本地伺服器位址
     * @param host 伺服器位址
     */
    fun setLocalServerHost(host: String) {
        saveLocalServerSetting(null, host)
        refresh()
    }

    /**
     * Replaces the shared instance first, then refreshes CaptchaApi and then SecurityApi.
     */
    private fun refresh() {
        retrofitInstance = createRetrofit()
        notifyCaptchaApiRefresh()
        notifySecurityApiRefresh()
    }

    internal fun notifyCaptchaApiRefresh() {
        CaptchaApi.refresh()
    }

    internal fun notifySecurityApiRefresh() {
        SecurityApi.refresh()
    }
}
