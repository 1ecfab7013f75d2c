package callbacks

import android.webkit.ValueCallback
import app.sync.EpubWebViewerHook
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/**
 * 3: an image was tapped (showImage) → remembered in the touch state the WebView's touch listener
 * reads; 14: the location the page reported on pause → saved through the bridge's locationChanged.
 */
class CapturingCallback(private val target: Any, private val mode: Int) : (Any?) -> Unit, ValueCallback<String> {
    override fun invoke(value: Any?) {
        when (mode) {
            3 -> (target as Ref.BooleanRef).element = value == true
            14 -> {
                val result = value as String?
                if (result != null && result != "null") {
                    (target as EpubWebViewerHook).locationChanged(JSONArray("[$result]").getString(0))
                }
            }
        }
    }

    override fun onReceiveValue(value: String?) {
        invoke(value)
    }
}
