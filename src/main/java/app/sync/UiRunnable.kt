/*
 * Runs one of two UI actions. Kind 0 passes flag to a StatusCallback target. Any other kind
 * re-enables a BookshelfFragment's sync button and shows one of two messages chosen by flag, which
 * is skipped when the fragment has no context.
 */
package app.sync

import app.bookshelf.ui.StatusCallback
import tw.zallevia.voler.fragments.BookshelfFragment

class UiRunnable(
    private val kind: Int,
    private val target: Any,
    private val flag: Boolean
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                (target as StatusCallback).invoke(flag)
            }
            else -> {
                val fragment = target as BookshelfFragment
                fragment.binding?.syncButton?.isEnabled = true

                val resId = if (flag) 2131952053 else 2131952052
                fragment.context?.let { ctx ->
                    RequestSigner.showMessage(fragment.getString(resId), ctx)
                }
            }
        }
    }
}
