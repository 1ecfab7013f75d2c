/*
 * Fetches one page of a category's books from the remote protocol API and wraps it in a
 * PagedModel. When the device is offline, the response is unsuccessful or empty, or any exception
 * occurs, it returns an empty model with page 0. Exceptions are logged together with the request
 * parameters.
 */
package tw.zallevia.voler.repositories

import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.models.PagedModel
import tw.zallevia.voler.protocols.TclCategoryBooksItem
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.utils.ApiCallHelper

class CategoryBooksRepository {

    suspend fun getData(
        siteId: String,
        categoryId: String,
        amount: Int,
        page: Int
    ) : PagedModel<TclCategoryBooksItem> {
        // Fallback result whose page is 0 rather than the requested page, so a failed request for
        // page 3 returns total 0 and page 0.
        var model = PagedModel<TclCategoryBooksItem>(
            data = emptyList(),
            total = 0,
            page = 0
        )

        try {
            // Without a network the request is skipped entirely, and nothing is logged.
            if (!Utility.isNetworkAvailable()) {
                return model
            }

            // get the books of the category
            val response =
                TclProtocolApi
                    .retrofitService
                    .getCategoryBooks(siteId, categoryId, amount, page)

            // A response marked successful but carrying a null payload still yields the empty
            // fallback.
            if (response.success) {
                // Update data
                response.payload?.let {
                    // The requested page number is echoed back together with the server's books
                    // and total.
                    model =
                        PagedModel<TclCategoryBooksItem>(
                            data = it.books,
                            total = it.total,
                            page = page
                        )
                }
            }
        }
        catch (e: Exception) {
            // Exceptions from the call are handed to the shared logger and are not rethrown.
            ApiCallHelper.logApiError(
                e,
                "getCategoryBooks",
                mapOf(
                    "siteId" to siteId,
                    "categoryId" to categoryId,
                    "page" to page,
                    "amount" to amount
                )
            )
        }

        return model
    }
}
