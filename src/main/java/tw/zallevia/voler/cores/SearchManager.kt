/*
 * Runs a paged book search for a site through a process-wide singleton, returning the payload or
 * null. The enum arguments for scope, sort and order are turned into their code values before the
 * request is sent. Unlike the rental history fetch, this request carries no signature. Exceptions
 * are logged with the search parameters and swallowed.
 */
package tw.zallevia.voler.cores

import android.util.Log
import tw.zallevia.voler.enums.SearchOrder
import tw.zallevia.voler.enums.SearchScope
import tw.zallevia.voler.enums.SearchSort
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclSearchApiResponse
import tw.zallevia.voler.protocols.TclSearchPayloadItem
import tw.zallevia.voler.utils.ApiCallHelper

class SearchManager private constructor() {

    companion object {
        /**
         *搜尋資料操作的單一實例
         *
         */
        @Volatile
        private var INSTANCE: SearchManager? = null

        /**
         *取得搜尋資料操作單一實例
         *
         */
        fun getInstance(): SearchManager {
            // The first check skips locking once an instance exists, and the second check under
            // the lock ensures that only one instance is ever created.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SearchManager().also { INSTANCE = it }
            }
        }
    }

    /**
     *搜尋書籍
     *
     * @param siteId 多租戶站台編號
     * @param keyword 搜尋關鍵字
     * @param scope 書籍範圍
     * @param facet 分面過濾條件
     * @param sort 書籍排序
     * @param order 書籍順序
     * @param amount 每頁個數
     * @param page 目前頁碼
     * @return fetch 訊息回傳
     */
    suspend fun fetch(siteId: String, keyword: String, scope: SearchScope, facet: String?, sort: SearchSort, order: SearchOrder, amount: Int, page: Int): TclSearchPayloadItem? {
        try{

            // The network check sits inside the try, so an exception thrown by it is logged and
            // swallowed instead of reaching the caller.
            if (!Utility.isNetworkAvailable()) return null

            // facet is passed through unchanged, so a null facet reaches the request as null.
            TclProtocolApi.retrofitService.search(siteId, scope.code, amount, page, keyword, facet, sort.code, order.code).run {
                if (this.success) {
                    return this.payload
                }
            }
        }catch (ex: Exception) {
            Log.d("EX", ex.message.toString())
            // A null facet is logged as an empty string so that the map holds no null value.
            ApiCallHelper.logApiError(ex, "search", mapOf(
                "siteId" to siteId,
                "keyword" to keyword,
                "scope" to scope.code,
                "facet" to (facet ?: ""),
                "sort" to sort.code,
                "order" to order.code,
                "page" to page,
            ))
        }

        // Null stands for being offline, a failed response or a caught exception alike.
        return null
    }
}
