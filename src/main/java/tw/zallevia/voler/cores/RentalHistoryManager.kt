/*
 * Fetches one page of the account's rental history through a process-wide singleton, returning the
 * payload or null. The request is signed first, then sent only when a network is available. Any
 * exception is logged together with the account and paging values instead of being rethrown.
 * Offline, an unsuccessful response and an exception all end in null.
 */
package tw.zallevia.voler.cores

import android.util.Log
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclRentalHistoryApiResponse
import tw.zallevia.voler.protocols.TclRentalHistoryPayloadItem
import tw.zallevia.voler.utils.ApiCallHelper

class RentalHistoryManager private constructor() {

    companion object {
        /**
         *電子書資料操作的單一實例
         *
         */
        @Volatile
        private var INSTANCE: RentalHistoryManager? = null

        /**
         *取得電子書資料操作單一實例
         *
         */
        fun getInstance(): RentalHistoryManager {
            // Double-checked locking: the second null check inside the lock stops two threads from
            // each creating an instance, and @Volatile makes the write visible to other threads.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RentalHistoryManager().also { INSTANCE = it }
            }
        }
    }

    /**
     *取得已租借書籍
     *
     * @param amount 每頁個數
     * @param page 目前頁碼
     * @return fetch 訊息回傳
     */
    suspend fun fetch(amount: Int, page: Int): TclRentalHistoryPayloadItem? {
        // The signature is built outside the try, so an exception thrown here reaches the caller,
        // while the catch block can still read accountId.
        val signString = Security.secret("/*TS*//*SALT*//*MODEL*/${amount}/*ACCOUNT_ID*//*DEVICE_ID*/${page}")

        try {
            if (!Utility.isNetworkAvailable()) return null

            // The request is sent with the page size and page number plus the account, token,
            // signature, timestamp and device values taken from the signing result.
            TclProtocolApi.retrofitService.getRentingHistory(amount, page, signString.accountId, signString.model, signString.deviceId, signString.timestamp, signString.secret).run {
                // When success is false nothing is returned here, and control falls through to the
                // final null.
                if (this.success) {
                    return this.payload
                }
            }
        } catch (ex: Exception) {
            Log.d("EX", ex.message.toString())
            ApiCallHelper.logApiError(ex, "getRentingHistory", mapOf(
                "accountId" to signString.accountId,
                "page" to page,
                "amount" to amount,
            ))
        }

        // Callers cannot tell offline, a rejected request and an exception apart.
        return null
    }
}
