package viewmodel

import app.book.BookViewModel
import app.book.fetchBookCoroutine
import kotlinx.coroutines.CoroutineScope

/** The book screen's load of book/android/{siteId}/{bookId}, signed by the caller, into the view model. */
class LoadBookJob(
    private val siteId: String,
    private val bookId: String,
    private val accountId: String,
    private val model: String,
    private val deviceId: String,
    private val timestamp: Long,
    private val secret: String,
    private val viewModel: BookViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        fetchBookCoroutine(siteId, bookId, accountId, model, deviceId, timestamp, secret, viewModel)
}
