/*
 * Loads one page of a series' books directly from TclProtocolApi and skips the request entirely
 * when the network is unavailable. Being offline, an unsuccessful response, a null payload and a
 * thrown exception all return the same empty PagedModel, so callers cannot tell these cases apart.
 */
package tw.zallevia.voler.repositories

import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.models.PagedModel
import tw.zallevia.voler.protocols.TclCategoryBooksItem
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.utils.ApiCallHelper

/**
 * 書籍系列資料來源。
 */
open class SeriesBooksRepository {

    /**
     * 書籍系列資料。
     * Get which books in the series
     *
     * @param[siteId] 圖書館代號。
     * @param[series] 系列代號。
     * @param[amount] 要求的資料內容。
     * @param[page] 頁數。
     * @return 系列書籍的分頁資料；無網路或發生錯誤時為空資料。
     */
    open suspend fun getData(siteId: String?, series: String?, amount: Int, page: Int): PagedModel<TclCategoryBooksItem> {
        var result = PagedModel(listOf<TclCategoryBooksItem>(), 0, 0)

        try {
            // This early return sits inside the try, but nothing is logged here because no
            // exception occurs.
            if (!Utility.isNetworkAvailable()) {
                return result
            }

            val responseBody = TclProtocolApi.retrofitService.getSeriesBooks(siteId!!, series!!, amount, page)
            // A response with success set to false is not logged; only exceptions reach
            // logApiError.
            if (responseBody.success) {
                val resultData = responseBody.payload
                if (resultData != null) {
                    result = PagedModel(resultData.books, resultData.total, page)
                }
            }
        } catch (e: Exception) {
            // The request parameters are logged with the error, and siteId and series may be null.
            ApiCallHelper.logApiError(e, "getSeriesBooks", mapOf<String, Any>("siteId" to "$siteId", "series" to "$series", "page" to page, "amount" to amount))
        }

        return result
    }
}
