package tw.zallevia.voler.protocols

import android.util.Log
import retrofit2.Retrofit

/**
 * Security API 單例物件
 *
 * 提供全域存取入口，內部透過 Retrofit 動態代理 create() 取得服務實例。
 */
object SecurityApi {

    /**
     * Volatile so that a refresh() on one thread is seen by service reads on other threads.
     */
    @Volatile
    private var retrofitInstance: Retrofit = createSecurityRetrofit()

    /**
     * 取得 SecurityApiService 介面實例
     *
     * @return SecurityApiService 實例（每次呼叫 refresh() 後重新產生）
     */
    val service: SecurityApiService
        get() = retrofitInstance.create(SecurityApiService::class.java)

    /**
     * 目前的 API 基礎 URL（爲 getSecurityBaseUrl() 委派）。
     */
    val currentBaseUrl: String
        get() = getSecurityBaseUrl()

    /**
     * 重新建立 Retrofit 實例。
     */
    fun refresh() {
        // Services obtained before this call keep using the old instance.
        retrofitInstance = createSecurityRetrofit()
        Log.d("SecurityApi", "Retrofit instance refreshed, base URL: ${getSecurityBaseUrl()}")
    }
}
