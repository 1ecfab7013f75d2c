package tw.zallevia.voler.protocols

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Security API Service
 *
 * Security API 的 Retrofit 介面。
 *
 * 端點總覽：
 * - [POST api/security/get-api-key] — 交換 Challenge ID 取得 API Key
 * - [GET api/system/time] — 取得系統伺服器時間（時間校準）
 * - [POST api/security/qr/create-session] — 建立 QR Login Session
 * - [GET api/security/qr/poll/{sessionId}] — 輪詢 QR Session 狀態
 * - [POST api/security/request-challenge] — 請求 Challenge（產生步驟）
 */
interface SecurityApiService {

    /**
     * Paths have no leading slash, so they resolve under the base URL's path instead of replacing
     * it.
     */
    @POST("api/security/get-api-key")
    suspend fun getApiKey(@Body request: GetApiKeyRequest): GetApiKeyResponse

    @GET("api/system/time")
    suspend fun getSystemTime(): SystemTimeResponse

    @POST("api/security/qr/create-session")
    suspend fun createQRSession(@Body request: QRCreateSessionRequest): QRCreateSessionResponse

    /**
     * The installation ID goes in a header here, while createQRSession sends it in the JSON body.
     */
    @GET("api/security/qr/poll/{sessionId}")
    suspend fun pollQRSession(
        @Path("sessionId") sessionId: String,
        @Header("X-Installation-ID") installationId: String,
    ): QRPollResponse

    @POST("api/security/request-challenge")
    suspend fun requestChallenge(@Body request: ChallengeRequest): ChallengeResponse
}
