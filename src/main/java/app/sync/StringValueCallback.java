/*
 * WebView result callback that casts each received value to String; a value of any other type
 * throws ClassCastException.
 */
package app.sync;

import android.webkit.ValueCallback;

public final class StringValueCallback implements ValueCallback {
    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        String str = (String) value;
        int i = EpubWebViewerHook.TEXT_SIZE_STEPS;
    }
}
