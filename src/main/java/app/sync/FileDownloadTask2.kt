/*
 * Streams an HTTP GET into a local file for an RxJava emitter, resuming with a Range header when a
 * byte offset is given. subscribe rejects URLs with a null path segment, then runs a blocking
 * OkHttp call and checks the status. It chooses between append and overwrite, copies the body in 8
 * KiB chunks and emits a percentage per chunk when the length is known. Later failures go to
 * Crashlytics and onError, and finally closes any response obtained.
 */
package app.sync

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

/**
 * Downloads url into the file, from the resume offset in number, reporting whole percents.
 */
class FileDownloadTask2 : ObservableOnSubscribe<Long> {
    override fun subscribe(emitter: ObservableEmitter<Long>) {
        // These casts hold because the only constructor stores a String, an HttpClientHolder and a
        // File in these fields.
        val client = second as HttpClientHolder
        val url = first as String
        val targetFile = third as File

        // This check is outside the try, so the exception is thrown from subscribe instead of sent
        // to onError, and the catch below does not record it again.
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

        var openResponse: Response? = null
        try {
            val request_builder = Request.Builder()
            request_builder.url(url)
            // Example: number = 5000 sends the header Range: bytes=5000-.
            var downloaded = number
            if (downloaded > 0) {
                val string_builder = StringBuilder()
                string_builder.append("bytes=")
                string_builder.append(downloaded)
                string_builder.append("-")
                val key_value = string_builder.toString()
                request_builder.addHeader("Range", key_value)
            }

            val request = request_builder.build()
            val response: Response = client.client.newCall(request).execute()
            // Kept so finally can close it, also after the early return on an HTTP error.
            openResponse = response
            val body: ResponseBody? = response.body

            val successful_code = 200
            val next_successful_code = 300
            val code = response.code

            var alreadyExists: Boolean
            // Any non-2xx code or a missing body ends the download. The error reaches the emitter
            // only when emitter.isDisposed is false.
            if (code < successful_code || code >= next_successful_code || body == null) {
                val ex = IllegalArgumentException("HTTP error $code when downloading $url")
                val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("FileDownloader failed - URL: $url, ResponseCode: $code")
                crashlytics.setCustomKey("download_url", url)
                crashlytics.setCustomKey("download_response_code", code)
                crashlytics.setCustomKey("download_file_path", targetFile.absolutePath)
                crashlytics.recordException(ex)
                if (!emitter.isDisposed) {
                    emitter.onError(ex)
                }
                return
            } else {
                val partial_code = 206
                // Append only when a ranged request gets a 206 answer. A 200 means the whole body
                // is sent, so with number = 5000 and code 200 the offset becomes 0 and the file is
                // truncated.
                if (code == partial_code && downloaded > 0) {
                    alreadyExists = true
                } else {
                    alreadyExists = false
                    downloaded = 0
                }
            }

            // contentLength() is -1 when the length is unknown. The loop then emits no progress,
            // so this total only matters when the length is known.
            val totalSize = downloaded + body.contentLength()
            val inputStream = body.source().inputStream()

            FileOutputStream(targetFile, alreadyExists).use { fos ->
                val buf = ByteArray(8 * 1024)
                var len: Long
                var na = inputStream.read(buf)
                while (na >= 0) {
                    fos.write(buf, 0, na)
                    downloaded += na
                    na = inputStream.read(buf)
                    if (body.contentLength() >= 0) {
                        // Percent of the whole file, by integer division. Offset 5000 and length
                        // 15000 give totalSize 20000, so after one 8192-byte chunk downloaded is
                        // 13192 and 65 is emitted. Consecutive chunks can repeat a value.
                        len = 100 * downloaded / totalSize
                        if (!emitter.isDisposed) {
                            emitter.onNext(len)
                        }
                    }
                }
            }
            if (!emitter.isDisposed) {
                // the emitter is disposed even if onComplete throws.
                emitter.onComplete()
            }
        } catch (e: Exception) {
            // Always logged. Crashlytics and onError run only for a live emitter, with the
            // original exception kept as the cause.
            Log.e("FileDownloader", "Download failed for $url", e)
            if (!emitter.isDisposed) {
                val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("FileDownloader exception - URL: $url")
                crashlytics.setCustomKey("download_exception_url", url)
                crashlytics.setCustomKey("download_exception_file", targetFile.absolutePath)
                crashlytics.recordException(e)

                val ex = IllegalArgumentException("Error occurred when do http get $url", e)
                emitter.onError(ex)
            }
        } finally {
            openResponse?.close()
        }

    }

    private val first: Any
    private val second: Any
    private val third: Any
    private val number: Long

    /**
     * Argument order is url, offset, client holder, file.
     */
    constructor(first: String, number: Long, second: HttpClientHolder, third: File) {
        this.first = first
        this.number = number
        this.second = second
        this.third = third
    }
}
