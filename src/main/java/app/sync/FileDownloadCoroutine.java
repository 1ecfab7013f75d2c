package app.sync;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileDownloadCoroutine extends V5.i_2 implements d6.p_2 {
    public final String url;
    public final HttpClientHolder downloader;
    public final File file;

    public FileDownloadCoroutine(String str, HttpClientHolder httpClientHolder, File file, T5.f_2 continuation) {
        super(2, continuation);
        this.url = str;
        this.downloader = httpClientHolder;
        this.file = file;
    }

    @Override
    public final T5.f_2 create(Object obj, T5.f_2 continuation) {
        return new FileDownloadCoroutine(this.url, this.downloader, this.file, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FileDownloadCoroutine fileDownloadCoroutine = (FileDownloadCoroutine) create((q6.v_2) obj, (T5.f_2) obj2);
        O5.r unit = O5.r.a;
        return fileDownloadCoroutine.invokeSuspend(unit);
    }

    /**
     * Yields true only when a 2xx response with a body was copied to the file in full; every other
     * outcome yields false.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        boolean z = false;
        String str = this.url;
        U5.a_2 suspended = U5.a_2.COROUTINE_SUSPENDED;
        a.a_2.R(obj);
        try {
            B6.D builder = new B6.D(0);
            builder.K(str);
            B6.E_2 request = builder.h();
            B6.B_2 client = this.downloader.client;
            client.getClass();
            F6.j_2 call = new F6.j_2(client, request);
            B6.J_2 response = call.e();
            B6.L_2 body = response.j;
            int i = response.g;
            // Any status from 200 to 299 with a body counts; for example, 204 with a body is
            // written, while 304 falls to the logging branch.
            if (i >= 200 && i < 300 && body != null) {
                body.a();
                InputStream input = body.m0().t0();
                // Opening truncates any existing file at this path; a copy that fails midway
                // leaves the partial file in place.
                FileOutputStream fileOutputStream = new FileOutputStream(this.file);
                try {
                    byte[] bArr = new byte[8192];
                    // Copies in 8192-byte chunks until read returns -1.
                    for (int read = input.read(bArr); read >= 0; read = input.read(bArr)) {
                        fileOutputStream.write(bArr, 0, read);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        androidx.room.L_2.i(fileOutputStream, th);
                        throw th2;
                    }
                }
                fileOutputStream.close();
                z = true;
            } else {
                // A non-2xx status or a missing body is logged with the URL and code, and no
                // exception is recorded.
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("FileDownloader.downloadSync failed - URL: " + str + ", ResponseCode: " + i);
                crashlytics.setCustomKey("download_sync_url", str);
                crashlytics.setCustomKey("download_sync_response_code", i);
            }
        } catch (Exception e2) {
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
