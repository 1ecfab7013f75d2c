/*
 * Adds a User-Agent header naming the app, device model and OS release to requests that lack one;
 * requests that already carry the header pass through untouched.
 */
package tw.zallevia.voler.protocols

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import android.os.Build

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        if (request.headers.get("User-Agent") != null) {
            return chain.proceed(request)
        }
        val newRequest = request.newBuilder()
        val userAgent = "TCL-Android/5.4.1 Model/" + Build.MODEL + " OS/" + Build.VERSION.RELEASE
        newRequest.header("User-Agent", userAgent)
        return chain.proceed(newRequest.build())
    }
}
