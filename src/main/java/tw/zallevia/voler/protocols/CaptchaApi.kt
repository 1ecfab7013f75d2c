/*
 * Keeps one replaceable Retrofit instance for captcha calls; the field is volatile, so refresh()
 * on one thread is seen by readers on other threads.
 */
package tw.zallevia.voler.protocols

import retrofit2.Retrofit

object CaptchaApi {
    @Volatile
    private var retrofitInstance: Retrofit = createCaptchaRetrofit()

    /**
     * Builds a new proxy on every call, so callers get the latest instance after refresh().
     */
    fun getService(): CaptchaApiService {
        return retrofitInstance.create(CaptchaApiService::class.java)
    }

    val service: CaptchaApiService
        @JvmName("service")
        get() = getService()

    fun getCurrentBaseUrl(): String = getCaptchaBaseUrl()

    internal fun refresh() {
        retrofitInstance = createCaptchaRetrofit()
    }
}
