package app.sync

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.model.StaticSessionData
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import java.io.File
import java.io.FileOutputStream

/**
 * Each constructor fixes the types behind first, second and third. download, h and handle cast
 * them and only work on an instance built by their matching constructor.
 */
class FileDownloadTask2 : Deferred.DeferredHandler<CrashlyticsNativeComponent>, f4.a_2<Any?> {
    fun download(emitter: E5.a_2) {
        val client = second as FileDownloader
        val url = first as String
        val targetFile = third as File

        // Thrown outside the try, so the caller gets the exception directly and the emitter is
        // never told.
        if (url.contains("/null/") || url.contains("/null.")) {
            val ex = IllegalArgumentException("Invalid URL contains 'null': $url")
            val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "file_downloader_null_url")
            crashlytics.setCustomKey("download_url", url)
            crashlytics.setCustomKey("download_file_path", targetFile.absolutePath)
            crashlytics.log("FileDownloader.download() called with URL containing 'null': $url")
            crashlytics.recordException(ex)
            Log.e("FileDownloader", "Invalid URL contains 'null': $url")
            throw ex
        }

        try {
            val request_builder = B6.D(0)
            request_builder.K(url)
            // number is the resume offset. 1024 sends "Range: bytes=1024-".
            var downloaded = number
            if (downloaded > 0) {
                val string_builder = StringBuilder()
                string_builder.append("bytes=")
                string_builder.append(downloaded)
                string_builder.append("-")
                val key_value = string_builder.toString()
                (request_builder.g as B6.q_2).c("Range", key_value)
            }

            val request = request_builder.h()
            val response: B6.J_2 = F6.j_2(client.httpClient, request).e()
            val body: B6.L_2? = response.j

            val successful_code = 200
            val next_successful_code = 300
            val code = response.g

            var alreadyExists: Boolean
            // Any non-2xx code or a missing body ends the download. The error reaches the emitter
            // only when emitter.d() is false.
            if (code < successful_code || code >= next_successful_code || body == null) {
                val ex = IllegalArgumentException("HTTP error $code when downloading $url")
                val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("FileDownloader failed - URL: $url, ResponseCode: $code")
                crashlytics.setCustomKey("download_url", url)
                crashlytics.setCustomKey("download_response_code", code)
                crashlytics.setCustomKey("download_file_path", targetFile.absolutePath)
                crashlytics.recordException(ex)
                if (!emitter.d()) {
                    emitter.b(ex)
                }
                return
            } else {
                val partial_code = 206
                // Append only on 206 with an offset. A 200 carries the whole file, so the file is
                // truncated and the count restarts at 0.
                if (code == partial_code && downloaded > 0) {
                    alreadyExists = true
                } else {
                    alreadyExists = false
                    downloaded = 0
                }
            }

            // Progress denominator. With offset 500 and body.a() of 1500 it is 2000, and 1000
            // bytes written reports 50.
            val totalSize = downloaded + body.a()
            val inputStream = body.m0().t0()

            FileOutputStream(targetFile, alreadyExists).use { fos ->
                val buf = ByteArray(8 * 1024)
                var len: Long
                var na = inputStream.read(buf)
                while (na >= 0) {
                    fos.write(buf, 0, na)
                    downloaded += na
                    na = inputStream.read(buf)
                    // Multiplying before dividing keeps whole percents. Dividing first would
                    // report 0 until the download finishes.
                    len = 100 * downloaded / totalSize
                    if (!emitter.d()) {
                        val callback = emitter.c
                        callback.b(len)
                    }
                }
            }
            if (!emitter.d()) {
                try {
                    emitter.c.onComplete()
                } finally {
                    // emitter.a() runs even if onComplete throws.
                    emitter.a()
                }
            }
        } catch (e: Exception) {
            Log.e("FileDownloader", "Download failed for $url", e)
            if (!emitter.d()) {
                val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("FileDownloader exception - URL: $url")
                crashlytics.setCustomKey("download_exception_url", url)
                crashlytics.setCustomKey("download_exception_file", targetFile.absolutePath)
                crashlytics.recordException(e)

                val ex = IllegalArgumentException("Error occurred when do http get $url", e)
                emitter.b(ex)
            }
        }

    }

    override fun h(): Any? {
        val helper = first as d4.h_2
        val database = helper.c as e4.h_2
        val pendingEvents = second as Iterable<*>

        // Attempt counts are raised only when there are pending events.
        if (pendingEvents.iterator().hasNext()) {
            val attemptsQuery = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + e4.h_2.y(pendingEvents)
            database.k(L3.a_2(4, database, attemptsQuery))
        }

        // number is added as an offset to helper.g.k().
        val newRetryTimestamp = helper.g.k() + number
        val eventIdsIterable = third as X3.k
        database.k(e4.e_2(newRetryTimestamp, eventIdsIterable))

        return null
    }

    override fun handle(provider: Provider<CrashlyticsNativeComponent>) {
        val channel = first as String
        val report = second as String
        val timestamp = number
        val rollover = third as StaticSessionData
        CrashlyticsNativeComponentDeferredProxy.a(channel, report, timestamp, rollover, provider)
    }

    private val first: Any
    private val second: Any
    private val third: Any
    private val number: Long

    constructor(
        first: d4.h_2, second: Iterable<*>, third: X3.k, number: Long
    ) {
        this.first = first
        this.second = second
        this.third = third
        this.number = number
    }

    constructor(first: String, number: Long, second: FileDownloader, third: File) {
        this.first = first
        this.number = number
        this.second = second
        this.third = third
    }

    constructor(
        first: String, second: String, number: Long, third: StaticSessionData,
    ) {
        this.first = first
        this.second = second
        this.number = number
        this.third = third
    }
}
