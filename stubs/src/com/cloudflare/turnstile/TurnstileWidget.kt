// Stand-in for the Cloudflare Turnstile widget, the verification service whose script runs in the
// app's Turnstile WebView and reports to the page bridge (SecurityBridge / AndroidBridge,
// onCaptchaMessage). Where no page script can run (the Robolectric WebView), the caller that drives
// the WebView hands this stand-in the URL the app loaded and the bridge object the app registered;
// it asks the verification service at that URL for the outcome (JSON, the message the widget would
// post: {"type":"success","data":{"token":...}} or {"type":"error","data":{"code":...}}) and posts
// "ready" and then that message to the bridge on the main thread, as the widget does. The app's own
// code then takes its next step with the token.
package com.cloudflare.turnstile

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object TurnstileWidget {

    /** Runs the widget for pageUrl against bridge; returns the message posted. Call off the main thread. */
    fun run(pageUrl: String, bridge: Any): String {
        val message = try {
            val connection = URL(pageUrl).openConnection() as HttpURLConnection
            connection.setRequestProperty("Accept", "application/json")
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                val code = connection.responseCode
                if (code in 200..299) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    error("http_$code")
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            JSONObject().put("type", "error").put("data", JSONObject().put("code", e.message ?: "network")).toString()
        }
        val onMessage = bridge.javaClass.getMethod("onCaptchaMessage", String::class.java)
        // The app keeps its bridge class private to the manager.
        onMessage.isAccessible = true
        val ready = JSONObject().put("type", "ready").put("data", JSONObject()).toString()
        Handler(Looper.getMainLooper()).post {
            onMessage.invoke(bridge, ready)
            onMessage.invoke(bridge, message)
        }
        return message
    }
}
