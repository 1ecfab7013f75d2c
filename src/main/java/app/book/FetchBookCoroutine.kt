/*
 * Loads one book from the server and publishes the result to a BookViewModel's LiveData. On
 * success it posts the book, whether the rental is still running, and the collected flag. A
 * DataNotFound error posts a null book.
 */
package app.book

import app.sync.TimeSyncService
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

internal suspend fun fetchBookCoroutine(
    siteId: String,
    bookId: String,
    accountId: String,
    model: String,
    deviceId: String,
    timestamp: Long,
    secret: String,
    viewModel: BookViewModel,
) {
    val response = TclProtocolApi.retrofitService.getBook(
        siteId,
        bookId,
        accountId,
        model,
        deviceId,
        timestamp,
        secret,
    )
    if (response.success) {
        // A successful response with no payload returns here without posting anything.
        val book = response.payload ?: return
        viewModel.bookLiveData.postValue(book)
        // True while the rental has not expired yet
        viewModel.detailLiveDataB.postValue(book.rentalExpirationTimestamp > TimeSyncService.instance.clock().currentSeconds().toInt())
        viewModel.detailLiveDataC.postValue(book.collected)
        viewModel.detailLiveDataA.postValue(false)
    } else {
        val status = response.error?.status ?: return
        // Only DataNotFound clears the book. Other error codes, or an error without a status,
        // leave the LiveData as they were.
        if (TclStatusCode.Companion.fromCode(status) == TclStatusCode.DataNotFound) {
            viewModel.bookLiveData.postValue(null)
        }
    }
}
