@file:JvmName("SecurityApiServiceKt")

package tw.zallevia.voler.protocols

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.network.CertificatePinning
import tw.zallevia.voler.network.TimeCalibrationInterceptor
import java.util.concurrent.TimeUnit

private const val SECURITY_PRODUCTION_URL: String = "https://www.api-service.example/"

private const val SECURITY_LOCAL_DEVELOPMENT_URL: String = "http://127.0.0.1:3200/"

private const val API_PATH: String = "/api/1.00"

/**
 * SharedPreferences 鍵值。
 */
private const val PREF_KEY_USE_LOCAL_SERVER: String = "debug_use_local_server"

private const val PREF_KEY_LOCAL_SERVER_HOST: String = "debug_local_server_host"

private const val DEFAULT_LOCAL_SERVER_HOST: String = "127.0.0.1:3200"

/**
 * 建立 Security API 專用的 OkHttpClient
 *
 * 套用以下攔截器與設定：
 * 1. NetworkErrorInterceptor — 攔截連線/逾時/DNS 錯誤
 * 2. UpdateRequiredInterceptor — App 版本檢查
 * 3. UserAgentInterceptor — User-Agent 注入
 * 4. TimeCalibrationInterceptor — 時間校準
 * 5. CertificatePinning — 憑證釘選
 */
private fun createSecurityOkHttpClient(): OkHttpClient {
    // NetworkErrorInterceptor is added first, so it wraps the later interceptors and the network
    // call and maps their I/O errors too.
    val builder = OkHttpClient.Builder()
        .addInterceptor(NetworkErrorInterceptor())
        .addInterceptor(UpdateRequiredInterceptor())
        .addInterceptor(UserAgentInterceptor())
        .addInterceptor(TimeCalibrationInterceptor())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
    return CertificatePinning.apply(builder).build()
}

/**
 * 回傳生產環境 Base URL。
 */
internal fun getSecurityBaseUrl(): String {
    // The local-server setting of the Tcl API (debug_use_local_server / debug_local_server_host)
    // points the security API at the same host.
    val prefs = securityLocalServerPreferences() ?: return SECURITY_PRODUCTION_URL
    if (!prefs.getBoolean(PREF_KEY_USE_LOCAL_SERVER, false)) return SECURITY_PRODUCTION_URL
    val host = prefs.getString(PREF_KEY_LOCAL_SERVER_HOST, null)?.takeIf { it.isNotBlank() }
        ?: return SECURITY_LOCAL_DEVELOPMENT_URL
    return buildHostBaseUrlFromHost(host)
}

/**
 * The application's default preferences, which hold the local-server setting; null before the
 * application exists.
 */
private fun securityLocalServerPreferences(): SharedPreferences? =
    try {
        PreferenceManager.getDefaultSharedPreferences(TaiwanCloudLibraryApplication.instance)
    } catch (e: UninitializedPropertyAccessException) {
        null
    }

/**
 * 由主機設定組出以斜線結尾的基礎 URL（去除 API 路徑）。
 */
private fun buildHostBaseUrlFromHost(rawHost: String): String {
    val normalized = normalizeBaseHost(rawHost)
    return (if (normalized.endsWith(API_PATH)) normalized.removeSuffix(API_PATH) else normalized) + "/"
}

/**
 * 補上缺少的 scheme 並移除結尾斜線。
 */
private fun normalizeBaseHost(rawHost: String): String {
    val trimmed = rawHost.trim()
    val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed else "http://$trimmed"
    return withScheme.trimEnd('/')
}

/**
 * 建立 Security API Retrofit 實例。
 */
internal fun createSecurityRetrofit(): Retrofit {
    // KotlinJsonAdapterFactory lets Moshi build adapters for these Kotlin data classes and use
    // constructor defaults for missing fields.
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(createSecurityOkHttpClient())
        .baseUrl(getSecurityBaseUrl())
        .build()
}
