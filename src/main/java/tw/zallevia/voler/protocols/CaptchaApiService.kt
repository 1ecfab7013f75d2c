package tw.zallevia.voler.protocols

import B6.L_2
import S6.O_2
import retrofit2.http.GET
import retrofit2.http.Header

interface CaptchaApiService {
    /**
     * The version header is sent on every request unless the caller passes another value.
     */
    @GET("captcha/android")
    suspend fun getImageCaptcha(
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): O_2<L_2>

    @GET("captcha/config/android")
    suspend fun getCaptchaConfig(
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclCaptchaConfigApiResponse
}
