/*
 * Routes decoding errors by kind: 0 logs through a PdfPageThumbnailProvider owner, and any other
 * kind reports through a MasterKey owner. A mismatched owner throws ClassCastException.
 */
package app.image

import app.cache.MasterKey

internal class ThumbnailErrorHandler(
    private val owner: Any,
    private val pageNumber: Int,
    private val kind: Int,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {

        when (kind) {
            0 -> (owner as PdfPageThumbnailProvider).logError("downsample", pageNumber, error)
            else -> (owner as MasterKey).reportFailure("decode", pageNumber, error, null)
        }
    }
}
