/*
 * Runs a search through SearchManager with every filter fixed at construction, so one instance
 * serves a single query across pages and only amount and page vary per call. A null result from
 * the manager becomes an empty SearchPagedModel with zero counts and null facets.
 */
package tw.zallevia.voler.repositories

import tw.zallevia.voler.cores.SearchManager
import tw.zallevia.voler.enums.SearchOrder
import tw.zallevia.voler.enums.SearchScope
import tw.zallevia.voler.enums.SearchSort
import tw.zallevia.voler.models.SearchPagedModel

/**
 * 搜尋的資料來源。
 */
class SearchRepository
/**
 * 搜尋需要的參數，依序為:
 * siteId 圖書館代號。
 * keyword 關鍵字。
 * scope 搜尋的範圍。
 * facet 分類的篩選參數。
 * sort 搜尋的排序。
 * order 搜尋的排列。
 */
    (val siteId: String, val keyword: String, val scope: SearchScope, val facet: String?, val sort: SearchSort, val order: SearchOrder) {

    /**
     * 搜尋的資料。
     *
     * @param[amount] 要求的資料內容。
     * @param[page] 頁數。
     * @return 符合搜尋參數的相關資料。
     * SearchPagedModel.data: 回傳的資料結果，書籍資訊 List。
     * SearchPagedModel.page: 頁數。
     * SearchPagedModel.total: 資料內容的總数。
     * SearchPagedModel.facets: 可以分類篩選的資料內容。
     */
    suspend fun getData(amount: Int, page: Int): SearchPagedModel {
        var result = SearchPagedModel(listOf(), 0, 0, null)
        val resultData = SearchManager.getInstance().fetch(siteId, keyword, scope, facet, sort, order, amount, page)
        if (resultData != null) {
            // Unlike the other repositories, the page slot takes hits.start from the response
            // instead of the requested page argument, so it holds whatever the server reports.
            result = SearchPagedModel(resultData.hits.hit, resultData.hits.found, resultData.hits.start, resultData.facets)
        }
        return result
    }
}
