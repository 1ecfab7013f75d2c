/*
 * Checks for cancellation before queuing work, then runs the page renderer on the provider's IO
 * dispatcher and returns its bitmap or null.
 */
package app.image

import android.graphics.Bitmap
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class PageThumbnailFetcher(
    private val provider: PdfPageThumbnailProvider,
    private val pageNumber: Int,
) {

    suspend fun fetch(): Bitmap? {
        currentCoroutineContext().ensureActive()
        return withContext(provider.ioDispatcher) {
            PageThumbnailRenderer(provider, pageNumber).render()
        }
    }
}
