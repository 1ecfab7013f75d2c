package tw.zallevia.voler.protocols

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.network.CertificatePinning
import tw.zallevia.voler.network.RequestSigningInterceptor
import tw.zallevia.voler.network.TimeCalibrationInterceptor

/**
 * Shared by the API URLs and the host builders. The builders check for this suffix so that a host
 * already ending in it does not get the path twice.
 */
private const val API_PATH = "/api/1.00"

/**
 * Retrofit rejects a base URL that does not end in a slash, hence the trailing "/".
 */
private const val LOCAL_DEVELOPMENT_URL = "http://127.0.0.1:3200${API_PATH}/"

private const val PRODUCTION_URL = "https://www.reader-api.example${API_PATH}/"

/**
 * Captcha URLs stop at the host root, without API_PATH.
 */
private const val CAPTCHA_LOCAL_DEVELOPMENT_URL = "http://127.0.0.1:3200/"

private const val CAPTCHA_PRODUCTION_URL = "https://www.reader-api.example/"

private const val DEFAULT_LOCAL_SERVER_HOST = "127.0.0.1:3200"

private const val PREF_KEY_USE_LOCAL_SERVER = "debug_use_local_server"

private const val PREF_KEY_LOCAL_SERVER_HOST = "debug_local_server_host"

/**
 * Application interceptors run in the order added, so NetworkErrorInterceptor sees each request
 * first and its response last. No callTimeout is set, so only the connect and read steps are
 * bounded, at 60 s each.
 */
private val okHttpClient: OkHttpClient =
    CertificatePinning.apply(
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(NetworkErrorInterceptor())
            .addInterceptor(UpdateRequiredInterceptor())
            .addInterceptor(
                RequestSigningInterceptor(
                    context = TaiwanCloudLibraryApplication.instance,
                ),
            )
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(TimeCalibrationInterceptor()),
    ).build()

/**
 * Moshi tries adapters in the order added. The search-hits adapter must come before the reflective
 * factory, or the factory would claim that type.
 */
private val moshi =
    Moshi.Builder()
        .add(TclSearchPayloadHitsFieldsJsonAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

internal fun createCaptchaRetrofit(): Retrofit {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    // This client has no RequestSigningInterceptor, and callTimeout caps the whole call at 30 s.
    val captchaClient =
        CertificatePinning.apply(
            OkHttpClient.Builder()
                .addInterceptor(NetworkErrorInterceptor())
                .addInterceptor(UpdateRequiredInterceptor())
                .addInterceptor(UserAgentInterceptor())
                .addInterceptor(TimeCalibrationInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS),
        ).build()

    return Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(captchaClient)
        .baseUrl(getCaptchaBaseUrl())
        .build()
}

/** Adds a scheme when missing and drops trailing slashes. */
private fun normalizeBaseHost(rawHost: String): String {
    val host = rawHost.trim().toString()
    return (if (!host.startsWith("http://") && !host.startsWith("https://")) "http://" + host else host)
        .trimEnd('/')
}

private fun buildApiBaseUrlFromHost(rawHost: String): String {
    val host = normalizeBaseHost(rawHost)
    if (host.endsWith(API_PATH)) {
        return host + "/"
    }
    return host + API_PATH + "/"
}

private fun buildHostBaseUrlFromHost(rawHost: String): String {
    val host = normalizeBaseHost(rawHost)
    return (if (host.endsWith(API_PATH)) host.removeSuffix(API_PATH) else host) + "/"
}

/**
 * The application's default preferences, which hold the local-server setting; null before the
 * application exists.
 */
internal fun localServerPreferences(): SharedPreferences? =
    try {
        PreferenceManager.getDefaultSharedPreferences(TaiwanCloudLibraryApplication.instance)
    } catch (e: UninitializedPropertyAccessException) {
        null
    }

/** The host set in debug_local_server_host, or null when none is set. */
internal fun localServerHostSetting(): String? =
    localServerPreferences()?.getString(PREF_KEY_LOCAL_SERVER_HOST, null)?.takeIf { it.isNotBlank() }

/** Whether debug_use_local_server is on. */
internal fun isLocalServerEnabled(): Boolean =
    localServerPreferences()?.getBoolean(PREF_KEY_USE_LOCAL_SERVER, false) ?: false

internal fun localServerHostOrDefault(): String = localServerHostSetting() ?: DEFAULT_LOCAL_SERVER_HOST

/** Writes the local-server setting; a null argument leaves that key as it is. */
internal fun saveLocalServerSetting(useLocal: Boolean?, host: String?) {
    val editor = localServerPreferences()?.edit() ?: return
    if (useLocal != null) editor.putBoolean(PREF_KEY_USE_LOCAL_SERVER, useLocal)
    if (host != null) editor.putString(PREF_KEY_LOCAL_SERVER_HOST, host)
    editor.commit()
}

/**
 * With debug_use_local_server on, the API is at the host of debug_local_server_host (or the
 * default local URL when no host is set).
 */
internal fun getBaseUrl(): String {
    if (!isLocalServerEnabled()) return PRODUCTION_URL
    val host = localServerHostSetting() ?: return LOCAL_DEVELOPMENT_URL
    return buildApiBaseUrlFromHost(host)
}

internal fun getCaptchaBaseUrl(): String {
    if (!isLocalServerEnabled()) return CAPTCHA_PRODUCTION_URL
    val host = localServerHostSetting() ?: return CAPTCHA_LOCAL_DEVELOPMENT_URL
    return buildHostBaseUrlFromHost(host)
}

/**
 * The book files (manifest, content files, audio) and the trial-reading page that the code names
 * on their own hosts follow the same setting: with debug_use_local_server on, the URL's path is served by the local host.
 */
fun bookFileUrl(url: String): String {
    if (!isLocalServerEnabled()) return url
    val path = java.net.URL(url).file
    return getCaptchaBaseUrl().trimEnd('/') + path
}

/**
 * A null baseUrl falls back to getBaseUrl().
 */
internal fun createRetrofit(baseUrl: String? = null): Retrofit {
    return Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(okHttpClient)
        .baseUrl(baseUrl ?: getBaseUrl())
        .build()
}
