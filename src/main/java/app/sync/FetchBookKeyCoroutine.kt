/*
 * Fetches the key for one bookshelf book and passes it to the callback, or passes null after
 * reporting a mapped error through BookManager.notifyCompletion. run signs a request from the
 * binding's site account and the bookshelf's site and book ids. It then needs an API key and a
 * cellular, Wi-Fi or Ethernet transport before calling getBookKey. Each failure branch reports its
 * error before calling back.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.newsbody.TaskLambda
import app.util.ViewUtilsBase
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager

internal class FetchBookKeyCoroutine(
    private val binding: Binding,
    private val repository: BookManager,
    private val callback: TaskLambda
) {
    suspend fun run() {
        // Signing runs before the try block, so anything it throws leaves run without reaching the
        // catch: no error is reported and the callback is not invoked.
        val signer = RequestSigner.sign(
            "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + binding.siteAccountId +
                    repository.bookshelf.siteId + repository.bookshelf.bookId
        )
        try {
            val apiKeyManager = APIKeyManager.instance
                ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
            // A null key is reported as AppCheckTokenInvalid in the last else branch, while a
            // missing APIKeyManager instance throws into the catch.
            val apiKey = apiKeyManager.requestApiKey(false)
            if (apiKey != null) {
                val app = TaiwanCloudLibraryApplication.instance
                val cm = app?.let {
                    it.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                }
                val activeNetwork = cm?.activeNetwork
                val caps = cm?.getNetworkCapabilities(activeNetwork)
                // True only when the active network lists a cellular, Wi-Fi or Ethernet transport;
                // a null application, connectivity service or capabilities makes it false.
                val hasInternet = caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
                        || caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                        || caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
                if (hasInternet) {
                    val response = TclProtocolApi.retrofitService.getBookKey(
                        signer.accountId, repository.bookshelf.siteId, binding.siteAccountId,
                        repository.bookshelf.bookId, signer.model, signer.deviceId, signer.timestamp, signer.secret)
                    if (response.success) {
                        // The key passed on success can still be null when the response has no
                        // payload.
                        callback.invoke(response.payload?.key)
                        return
                    } else {
                        BookManager.notifyCompletion(
                            ViewUtilsBase.mapBookAuthError(response.error?.status)
                        )
                        callback.invoke(null)
                    }
                } else {
                    // No usable transport is reported with a null status, and the server is not
                    // called.
                    BookManager.notifyCompletion(ViewUtilsBase.mapBookAuthError(null))
                    callback.invoke(null)
                }
            } else {
                BookManager.notifyCompletion(ViewUtilsBase.mapBookAuthError(TclStatusCode.AppCheckTokenInvalid.code))
                callback.invoke(null)
            }
        } catch (e: Exception) {
            // Both codes come from the caught exception; the HTTP status is appended as a suffix
            // to the error mapped from the network code.
            val networkCode = ViewUtilsBase.getNetworkErrorCode(e)
            val httpCode = ViewUtilsBase.getHttpStatusCode(e)
            BookManager.notifyCompletion(
                ViewUtilsBase.mapBookAuthError(networkCode).withSuffix(httpCode)
            )
            callback.invoke(null)
        }
    }
}
