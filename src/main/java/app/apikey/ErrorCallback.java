package app.apikey;

import android.os.Handler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import app.util2.ErrorRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ErrorCallback implements Function1<Throwable, Unit> {
    public final Handler handler;
    public final AlertDialog callback;
    public final WebView webView;

    public ErrorCallback(Handler handler, AlertDialog callback, WebView webView) {
        this.handler = handler;
        this.callback = callback;
        this.webView = webView;
    }

    /**
     * The thrown value is ignored. ErrorRunnable is posted to the handler, so it runs on that
     * handler's thread and not the caller's. Unit is always returned.
     */
    @Override
    public final Unit invoke(Throwable th) {
        handler.post(new ErrorRunnable(3, callback, webView));
        return Unit.INSTANCE;
    }
}
