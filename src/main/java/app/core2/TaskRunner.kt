package app.core2

import android.content.Intent
import tw.zallevia.voler.fragments.WebViewFragment

/**
 * R8-merged no-argument callbacks, chosen by kind. Kind 22: the web view header's share button
 * sends the page's URL to a share target.
 */
class TaskRunner(@JvmField val target: Any, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            22 -> {
                val fragment = target as WebViewFragment
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, fragment.title)
                    .putExtra(Intent.EXTRA_TEXT, fragment.url)
                fragment.startActivity(Intent.createChooser(send, null))
            }
        }
        return Unit
    }
}
