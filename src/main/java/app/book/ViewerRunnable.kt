/*
 * Runs one of two viewer actions: mode 0 shows a long Toast on the application context, and any
 * other mode fetches the page after the current one.
 */
package app.book

import android.app.Application
import android.widget.Toast

public class ViewerRunnable(
    private val vm: PdfViewerViewModel,
    private val mode: Int
) : java.lang.Runnable {

    override fun run() {
        when (mode) {
            0 -> Toast.makeText(
                vm.getApplication<Application>(),
                "\u7121\u6cd5\u958b\u555f\u66f8\u7c4d\uff1a\u89e3\u5bc6\u5931\u6557\u3002\u8acb\u5617\u8a66\u91cd\u65b0\u4e0b\u8f09\u6b64\u66f8\u3002",
                Toast.LENGTH_LONG
            ).show()

            else -> {
                // Does nothing when no page is set.
                val current = vm.pageLive.value?.plus(1) ?: return
                vm.fetchPage2(current)
            }
        }
    }
}
