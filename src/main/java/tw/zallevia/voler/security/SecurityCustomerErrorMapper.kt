/*
 * Turns failures from the ebook service into customer-facing presentations for each operation:
 * renting list, borrow, book key, book deploy, return and instant rental. Each presentation is a
 * short code plus a message. A throwable first goes through resolveNetworkLikeStatus, which
 * reduces its exception chain to one of three negative network statuses or null. The matching
 * ...FromStatus method then picks the presentation, and callers that already hold a server status
 * can call those methods directly. Local failures that have no status use the no-argument methods,
 * and the object keeps no state, so calls may come in any order.
 */
package tw.zallevia.voler.security

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

import tw.zallevia.voler.protocols.ApiConnectionException
import tw.zallevia.voler.protocols.ApiNetworkException
import tw.zallevia.voler.protocols.ApiTimeoutException

object SecurityCustomerErrorMapper {
    /**
     * These values are negative so they stay apart from the positive server statuses matched
     * below; rentingListFromStatus relies on the sign to choose its fallback.
     */
    const val STATUS_NETWORK_TIMEOUT = -1001
    const val STATUS_NETWORK_OFFLINE = -1009
    const val STATUS_BAD_SERVER_RESPONSE = -1011

    /**
     * Checks the throwable itself and then each cause in turn, returning the status for the first
     * link that matches, so the outermost known type wins. For example, an IllegalStateException
     * wrapping a SocketTimeoutException yields STATUS_NETWORK_TIMEOUT. Returns null when no link
     * in the chain matches.
     */
    fun resolveNetworkLikeStatus(throwable: Throwable): Int? {
        var current: Throwable? = throwable
        while (current != null) {
            // Within one link, HttpException is tested first, and any HTTP error maps to
            // STATUS_BAD_SERVER_RESPONSE whatever its code.
            when (current) {
                is HttpException -> return STATUS_BAD_SERVER_RESPONSE

                is ApiTimeoutException,
                is SocketTimeoutException,
                -> return STATUS_NETWORK_TIMEOUT

                is ApiConnectionException,
                is ApiNetworkException,
                is UnknownHostException,
                is ConnectException,
                -> return STATUS_NETWORK_OFFLINE
            }
            current = current.cause
        }
        return null
    }

    /**
     * Listed statuses get fixed codes. Any other positive status gets an R-P code built from its
     * last three digits, while null or any other non-positive status gets R-NUNK.
     */
    fun rentingListFromStatus(status: Int?): CustomerErrorPresentation =
        when (status) {
            100030 -> CustomerErrorPresentation("R-S030", "目前安全驗證未完成，請稍後重試。")
            100031 -> CustomerErrorPresentation("R-S031", "目前驗證請求較多，請稍後再試。")
            100032 -> CustomerErrorPresentation("R-S032", "目前無法完成安全驗證，請稍後再試。")
            440 -> CustomerErrorPresentation("R-A440", "登入狀態已失效，請重新登入。")
            460 -> CustomerErrorPresentation("R-A460", "登入憑證無效，請重新登入。")
            100010 -> CustomerErrorPresentation("R-T010", "目前使用人數較多，請稍後再試。")
            STATUS_BAD_SERVER_RESPONSE -> CustomerErrorPresentation("R-N011", "服務暫時無法使用，請稍後再試。")
            STATUS_NETWORK_OFFLINE -> CustomerErrorPresentation("R-N009", "網路連線中斷，請確認網路。")
            STATUS_NETWORK_TIMEOUT -> CustomerErrorPresentation("R-N001", "連線逾時，請稍後再試。")
            null -> CustomerErrorPresentation("R-NUNK", "目前無法載入借閱清單，請稍後再試。")
            else -> {
                // For example, 100045 gives 100045 % 1000 = 45, padded to R-P045, and 7 gives
                // R-P007. Statuses sharing their last three digits share a code.
                if (status > 0) {
                    CustomerErrorPresentation("R-P${statusSuffix(status)}", "目前無法載入借閱清單，請稍後再試。")
                } else {
                    CustomerErrorPresentation("R-NUNK", "目前無法載入借閱清單，請稍後再試。")
                }
            }
        }

    fun rentingListFromThrowable(throwable: Throwable): CustomerErrorPresentation =
        rentingListFromStatus(resolveNetworkLikeStatus(throwable))

    fun borrowFromThrowable(throwable: Throwable): CustomerErrorPresentation =
        borrowFromStatus(resolveNetworkLikeStatus(throwable))

    /**
     * Only a bad server response has its own code here; timeouts, offline errors, null and every
     * other status map to B-NUNK.
     */
    fun borrowFromStatus(status: Int?): CustomerErrorPresentation =
        when (status) {
            STATUS_BAD_SERVER_RESPONSE -> CustomerErrorPresentation("B-N011", "借閱服務暫時無法使用，請稍後再試。")
            else -> CustomerErrorPresentation("B-NUNK", "目前無法確認借閱資訊，請稍後再試。")
        }

    fun borrowLocalBindingMissing(): CustomerErrorPresentation =
        CustomerErrorPresentation("B-A404", "找不到借閱站台資訊，請重新登入後再試。")

    /**
     * Timeout and offline statuses fall through to K-NUNK, which has the same message as K-N011
     * but a different code.
     */
    fun bookKeyFromStatus(status: Int?): CustomerErrorPresentation =
        when (status) {
            100032 -> CustomerErrorPresentation("K-S032", "目前無法完成書籍安全驗證，請稍後再試。")
            STATUS_BAD_SERVER_RESPONSE -> CustomerErrorPresentation("K-N011", "書籍授權服務暫時無法使用，請稍後再試。")
            else -> CustomerErrorPresentation("K-NUNK", "書籍授權服務暫時無法使用，請稍後再試。")
        }

    fun bookKeyFromThrowable(throwable: Throwable): CustomerErrorPresentation =
        bookKeyFromStatus(resolveNetworkLikeStatus(throwable))

    fun bookKeyDecodeFailed(): CustomerErrorPresentation =
        CustomerErrorPresentation("K-L101", "書籍資料驗證失敗，請重新下載後再試。")

    fun bookKeyStoreFailed(): CustomerErrorPresentation =
        CustomerErrorPresentation("K-L102", "書籍安全資料儲存失敗，請重新下載後再試。")

    fun bookKeyDecryptFailed(): CustomerErrorPresentation =
        CustomerErrorPresentation("K-L103", "書籍解密失敗，請重新下載後再試。")

    fun bookDeployUnzipFailed(): CustomerErrorPresentation =
        CustomerErrorPresentation("D-L201", "書籍解壓縮失敗，請重新下載後再試。")

    fun bookDeployAudioFailed(): CustomerErrorPresentation =
        CustomerErrorPresentation("D-L202", "音訊檔案處理失敗，請重新下載後再試。")

    /**
     * Network statuses other than a bad server response land in RT-NUNK along with unknown server
     * statuses.
     */
    fun returnBookFromStatus(status: Int?): CustomerErrorPresentation =
        when (status) {
            560 -> CustomerErrorPresentation("RT-P560", "此書目前無法提前歸還。")
            561 -> CustomerErrorPresentation("RT-P561", "需借閱滿 24 小時後方可歸還。")
            STATUS_BAD_SERVER_RESPONSE -> CustomerErrorPresentation("RT-N011", "歸還服務暫時無法使用，請稍後再試。")
            else -> CustomerErrorPresentation("RT-NUNK", "目前無法完成歸還，請稍後再試。")
        }

    fun returnBookFromThrowable(throwable: Throwable): CustomerErrorPresentation =
        returnBookFromStatus(resolveNetworkLikeStatus(throwable))

    fun returnBookLocalBindingMissing(): CustomerErrorPresentation =
        CustomerErrorPresentation("RT-A404", "找不到借閱站台資訊，請重新登入後再試。")

    fun instantRentalFromStatus(status: Int?): CustomerErrorPresentation =
        when (status) {
            600 -> CustomerErrorPresentation("IR-P600", "目前暫不支援此項要求。")
            601 -> CustomerErrorPresentation("IR-P601", "QR Code 已失效，請重新掃描。")
            570 -> CustomerErrorPresentation("IR-P570", "此書已下架。")
            100032 -> CustomerErrorPresentation("IR-S032", "目前無法完成安全驗證，請稍後再試。")
            STATUS_BAD_SERVER_RESPONSE -> CustomerErrorPresentation("IR-N011", "即時借閱服務暫時無法使用，請稍後再試。")
            else -> CustomerErrorPresentation("IR-NUNK", "目前無法完成即時借閱，請稍後再試。")
        }

    fun instantRentalFromThrowable(throwable: Throwable): CustomerErrorPresentation =
        instantRentalFromStatus(resolveNetworkLikeStatus(throwable))

    /**
     * Taking the absolute value before the modulo keeps the result between 0 and 999, so padding
     * always yields three digits; for example, -12 gives 012.
     */
    private fun statusSuffix(status: Int): String {
        val normalized = (Math.abs(status) % 1000).toString()
        return normalized.padStart(3, '0')
    }
}
