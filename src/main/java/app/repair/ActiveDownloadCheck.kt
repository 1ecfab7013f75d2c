/*
 * Reports whether any managed book is still downloading, processing or paused; Default reads
 * BookManager's current list on each call.
 */
package app.repair

import app.sync.BookManager
import tw.zallevia.voler.enums.BookStatus

internal fun interface ActiveDownloadCheck {

    operator fun invoke(): Boolean

    object Default : ActiveDownloadCheck {
        override fun invoke(): Boolean {
            val active = setOf(
                BookStatus.Downloading.code,
                BookStatus.Processing.code,
                BookStatus.Paused.code,
            )

            // Paused counts as active, so a single paused download alone makes this true.
            return BookManager.managers.values.any { it.statusLiveData.value in active }
        }
    }
}
