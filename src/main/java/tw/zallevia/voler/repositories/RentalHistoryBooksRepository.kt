/*
 * Turns one page of rental history from RentalHistoryManager into a PagedModel. When the manager
 * returns null, the result is an empty list with total and page both 0.
 */
package tw.zallevia.voler.repositories

import tw.zallevia.voler.cores.RentalHistoryManager
import tw.zallevia.voler.models.PagedModel
import tw.zallevia.voler.protocols.TclRentingListPayloadItem

/**
 * 借閱歷史的資料來源。
 */
class RentalHistoryBooksRepository {

    /**
     * 借閱歷史的資料。
     *
     * @param[amount] 要求的資料內容。
     * @param[page] 頁數。
     * @return 使用者借閱歷史任務的相關資料。
     * PagedModel.data: 回傳的資料結果，書籍資訊 List。
     * PagedModel.page: 頁數。
     * PagedModel.total: 資料內容的總数。
     */
    suspend fun getData(amount: Int, page: Int): PagedModel<TclRentingListPayloadItem> {
        var result = PagedModel(listOf<TclRentingListPayloadItem>(), 0, 0)
        val resultData = RentalHistoryManager.getInstance().fetch(amount, page)
        if (resultData != null) {
            // The page slot echoes the requested page argument rather than anything in resultData,
            // so fetch(20, 3) yields page 3 alongside resultData.total.
            result = PagedModel(resultData.books, resultData.total, page)
        }
        return result
    }
}
