/*
 * Streams an HTTP resource into a local file with OkHttp, either as a cold RxJava Observable that
 * emits percentage progress and can resume from a byte offset, or as a suspending call that
 * returns only success or failure. Both share one client with 30-second connect and read timeouts
 * and reject any status outside 200–299 or a missing body. Both copy the body through an 8 KiB
 * buffer and report failures to Crashlytics with the URL as a custom key. Each subscription to the
 * Observable issues a new request.
 */
package tw.zallevia.voler.cores

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

class FileDownloader(okHttpClient: OkHttpClient) {

    /**
     * newBuilder derives a separate client that keeps the injected client's configuration and
     * connection pool but overrides both timeouts; the injected client is left unchanged.
     */
    private val okHttpClient = okHttpClient.newBuilder()
        .connectTimeout(HTTP_TIMEOUT.toLong(), TimeUnit.SECONDS)
        .readTimeout(HTTP_TIMEOUT.toLong(), TimeUnit.SECONDS)
        .build()

    /**
     * Download file
     * @param url string - remote url for the file
     * @param file File - where to save it
     * @param resumeFromByte Long - byte offset to resume the download from
     * @return Observable<Long> emitting the download progress in percent
     */
    fun download(
        url: String,
        file: File,
        resumeFromByte: Long = 0L,
    ): Observable<Long> {
        return Observable.create { emitter ->

            // 如果 URL 包含 "null"，直接 throw 錯誤
            if (url.contains("/null/") || url.contains("/null.")) {
                val errorMessage = "Invalid URL contains 'null': $url"
                val exception = IllegalArgumentException(errorMessage)

                // 記錄到 Crashlytics
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("error_type", "file_downloader_null_url")
                    setCustomKey("download_url", url)
                    setCustomKey("download_file_path", file.absolutePath)
                    log("FileDownloader.download() called with URL containing 'null': $url")
                    recordException(exception)
                }

                Log.e("FileDownloader", errorMessage)
                // Throwing inside Observable.create is caught by RxJava and delivered as onError,
                // so no request is made for such URLs.
                throw exception
            }

            // Progress counts from the resume offset, so the percentage covers the whole file
            // rather than just the fetched range.
            var totalByteLengthReaded: Long = resumeFromByte
            try {
                val request = Request.Builder().url(url)

                if (resumeFromByte > 0) {
                    // An open-ended range asks for everything from the offset to the end, e.g.
                    // bytes=1000- for a file already holding 1000 bytes.
                    request.addHeader("Range", "bytes=$resumeFromByte-")
                }

                val builtRequest = request.build()
                val response = okHttpClient.newCall(builtRequest).execute()
                emitter.setCancellable { response.close() }
                val contentSource = response.body
                val responseCode = response.code

                // Only a 2xx status with a body proceeds; a 404 or 416, for example, is reported
                // and ends the stream without touching the file.
                if (((responseCode < HttpURLConnection.HTTP_OK) || (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) || contentSource == null)) {
                    val errorMessage =
                        "HTTP error $responseCode when downloading $url"
                    val exception = IllegalArgumentException(errorMessage)

                    FirebaseCrashlytics.getInstance().apply {
                        log("FileDownloader failed - URL: $url, ResponseCode: $responseCode")
                        setCustomKey("download_url", url)
                        setCustomKey("download_response_code", responseCode)
                        setCustomKey("download_file_path", file.absolutePath)
                        recordException(exception)
                    }

                    if (!emitter.isDisposed)
                        emitter.onError(exception)

                    return@create
                }

                // Append only when the server honoured the range request
                val appendFile = responseCode == HttpURLConnection.HTTP_PARTIAL && resumeFromByte > 0
                // A server that ignores Range answers 200 with the whole file, so the file is
                // truncated and progress restarts at zero rather than duplicating the first bytes.
                if (!appendFile) {
                    totalByteLengthReaded = 0
                }

                // Expected total is the bytes still to come plus those already on disk; resuming
                // at 1000 with a 206 body of 9000 gives 10000, and after one 8192-byte chunk
                // progress is 9192*100/10000 = 91.
                val contentLength: Long = contentSource.contentLength() + totalByteLengthReaded

                val inputStream: InputStream = contentSource.byteStream()

                FileOutputStream(file, appendFile).use { outputStream ->

                    val buffer = ByteArray(BUFFER_LENGTH_BYTES)

                    var byteCount = inputStream.read(buffer)
                    while (byteCount >= 0) {
                        outputStream.write(buffer, 0, byteCount)
                        totalByteLengthReaded += byteCount.toLong()
                        byteCount = inputStream.read(buffer)
                        // Progress is emitted after the following read, so the last chunk's value
                        // is still sent when read returns -1 and the loop ends.
                        if (contentSource.contentLength() >= 0) emitter.onNext(totalByteLengthReaded * 100 / contentLength)
                    }
                }

                // Completion is signalled only after use has closed the output stream, so the file
                // is fully written when subscribers see it.
                emitter.onComplete()

            } catch (exception: Exception) {
                val errorMessage = "Download failed for $url"
                Log.e("FileDownloader", errorMessage, exception)

                // A failure after the subscriber has disposed is neither recorded nor emitted.
                if (!emitter.isDisposed) {
                    FirebaseCrashlytics.getInstance().apply {
                        log("FileDownloader exception - URL: $url")
                        setCustomKey("download_exception_url", url)
                        setCustomKey("download_exception_file", file.absolutePath)
                        recordException(exception)
                    }
                    emitter.onError(
                        IllegalArgumentException(
                            "Error occurred when do http get $url",
                            exception
                        )
                    )
                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher, always from byte zero, and overwrites the file; returns true
     * after the copy finishes and false on a non-2xx status, a missing body or any exception.
     */
    suspend fun downloadSync(url: String, file: File): Boolean {
        return withContext(Dispatchers.IO) {
            var response: Response? = null
            try {
                val request = Request.Builder().url(url).build()
                response = okHttpClient.newCall(request).execute()
                val contentSource = response.body
                val responseCode = response.code

                // Unlike download, this path stores the status as custom keys without recording an
                // exception.
                if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE || contentSource == null) {
                    FirebaseCrashlytics.getInstance().apply {
                        log("FileDownloader.downloadSync failed - URL: $url, ResponseCode: $responseCode")
                        setCustomKey("download_sync_url", url)
                        setCustomKey("download_sync_response_code", responseCode)
                    }
                    return@withContext false
                }

                contentSource.contentLength()
                val inputStream = contentSource.byteStream()

                FileOutputStream(file).use { outputStream ->
                    val buffer = ByteArray(BUFFER_LENGTH_BYTES)
                    var byteCount = inputStream.read(buffer)

                    while (byteCount >= 0) {
                        outputStream.write(buffer, 0, byteCount)
                        byteCount = inputStream.read(buffer)
                    }
                    // use returns this value after closing the file, making it the result of
                    // withContext.
                    true
                }
            } catch (e: Exception) {
                Log.e("FileDownloader", "Download sync failed for $url", e)
                FirebaseCrashlytics.getInstance().apply {
                    log("FileDownloader.downloadSync exception - URL: $url")
                    setCustomKey("download_sync_exception_url", url)
                    recordException(e)
                }
                false
            } finally {
                response?.close()
            }
        }
    }

    companion object {
        private const val BUFFER_LENGTH_BYTES = 1024 * 8
        private const val HTTP_TIMEOUT = 30 // Seconds
    }
}
