/*
 * Coroutine body that downloads a URL with a blocking OkHttp call and streams the body into a
 * file. It returns Boolean true only when a 2xx response with a body has been copied completely.
 * Any other status, or a null body, is logged to Crashlytics with the URL and code and gives
 * false. Any Exception is logged to Logcat and Crashlytics and also gives false. The body never
 * returns the suspended marker, so the whole download runs on the calling thread.
 */
package app.sync;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final HttpClientHolder downloader;
    public final File file;

    public FileDownloadCoroutine(String str, HttpClientHolder httpClientHolder, File file, Continuation<?> continuation) {
        super(2, (Continuation<Object>) continuation);
        this.url = str;
        this.downloader = httpClientHolder;
        this.file = file;
    }

    @Override
    public final Continuation<kotlin.Unit> create(Object obj, Continuation<?> continuation) {
        // Each call builds a fresh instance holding the same url, holder and file.
        return (Continuation) new FileDownloadCoroutine(this.url, this.downloader, this.file, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a new instance and runs it at once with Unit as the resume value.
        FileDownloadCoroutine fileDownloadCoroutine = (FileDownloadCoroutine) (Object) create(obj, (Continuation<?>) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        return fileDownloadCoroutine.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean z = false;
        String str = this.url;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows a failure passed in as the resume value before any network work starts.
        ResultKt.throwOnFailure(obj);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(str);
            Request request = builder.build();
            // The holder's client carries 30-second connect and read timeouts.
            OkHttpClient client = this.downloader.client;
            client.getClass();
            Call call = client.newCall(request);
            // execute() blocks until the response headers arrive; network errors throw and end in
            // the outer catch, which returns false.
            Response response = call.execute();
            ResponseBody body = response.body();
            // This finally closes the body on every path, covering success, non-2xx responses and
            // copy failures.
            try {
            int i = response.code();
            // Only codes 200 to 299 with a non-null body are written; a 404 or a 302, for example,
            // takes the logging branch and leaves z false.
            if (i >= 200 && i < 300 && body != null) {
                body.contentLength();
                InputStream input = body.source().inputStream();
                // Opening the stream creates the file or truncates an existing one before any
                // bytes arrive.
                FileOutputStream fileOutputStream = new FileOutputStream(this.file);
                try {
                    // Copies in 8 KB chunks until read returns -1; a 20000-byte body is read as
                    // 8192, 8192 and 3616 bytes.
                    byte[] bArr = new byte[8192];
                    for (int read = input.read(bArr); read >= 0; read = input.read(bArr)) {
                        fileOutputStream.write(bArr, 0, read);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        // closeFinally closes the stream and, if close also fails, attaches that
                        // error to the original one, which then propagates to the outer catch.
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th2;
                    }
                }
                // The stream is closed only after the copy loop finishes, and only then is success
                // recorded.
                fileOutputStream.close();
                z = true;
            } else {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("FileDownloader.downloadSync failed - URL: " + str + ", ResponseCode: " + i);
                crashlytics.setCustomKey("download_sync_url", str);
                crashlytics.setCustomKey("download_sync_response_code", i);
            }
            } finally {
                // Closing the body also releases the source stream that the copy loop read.
                if (body != null) {
                    body.close();
                }
            }
        } catch (Exception e2) {
            // Only Exception is caught here; an Error still propagates to the caller.
            Log.e("FileDownloader", "Download sync failed for " + str, e2);
            FirebaseCrashlytics crashlytics2 = FirebaseCrashlytics.getInstance();
            crashlytics2.log("FileDownloader.downloadSync exception - URL: " + str);
            crashlytics2.setCustomKey("download_sync_exception_url", str);
            crashlytics2.recordException(e2);
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(z);
    }
}
