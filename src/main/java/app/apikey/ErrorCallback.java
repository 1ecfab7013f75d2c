package app.apikey;

import android.os.Handler;
import android.webkit.WebView;

import app.util2.ErrorRunnable;
import web.WebErrorCallback;

public final class ErrorCallback implements d6.l_2 {
    public final Handler handler;
    public final WebErrorCallback callback;
    public final WebView webView;

    public ErrorCallback(Handler handler, WebErrorCallback callback, WebView webView) {
        this.handler = handler;
        this.callback = callback;
        this.webView = webView;
    }

    /**
     * The thrown value is ignored. ErrorRunnable is posted to the handler, so it runs on that
     * handler's thread and not the caller's. O5.r.a is always returned.
     */
    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        handler.post(new ErrorRunnable(3, callback, webView));
        return O5.r.a;
    }
}
