/*
 * Retrofit endpoints for the captcha image and its config, resolved against CaptchaApi's current
 * base URL.
 */
package tw.zallevia.voler.protocols

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface CaptchaApiService {
    /**
     * Returns the raw Response, so the caller checks the status and reads the image bytes itself.
     */
    @GET("captcha/android")
    suspend fun getImageCaptcha(
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): Response<ResponseBody>

    @GET("captcha/config/android")
    suspend fun getCaptchaConfig(
        @Header("X-App-Version") appVersion: String = "5.4.1"
    ): TclCaptchaConfigApiResponse
}
