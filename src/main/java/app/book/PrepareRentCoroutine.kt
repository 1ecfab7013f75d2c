/*
 * Asks the server to prepare a rental of one book at one chateaux and turns the outcome into
 * view-model state. It first needs an API key, then signs the ids with RequestSigner and sends the
 * signed fields through prepareToRent. On success the payload goes to onSuccess, and a status that
 * shouldRetryAfterIncorrectToken accepts restarts through startRent. Any other failure sets
 * borrowErrorTitle and borrowErrorMessage and posts borrowFailedLiveData. Each path inside the try
 * posts loadingLiveData false, including cancellation.
 */
package app.book

import app.sync.RequestSigner
import app.sync.ChateauxProfiles
import app.util.ViewUtilsBase
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclPrepareRentPayloadItem
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun prepareRentCoroutine(
    viewModel: BookViewModel,
    accountId: String,
    deviceId: String,
    chateauxId: String,
    bookId: String,
    onSuccess: (TclPrepareRentPayloadItem?) -> Unit,
    startRent: () -> Unit,
    chateauxDao: ChateauxDao,
) {
    // This throw happens before the try block, so no error LiveData is posted for an uninitialised
    // key manager.
    val apiKeyManager = APIKeyManager.getInstance()
        ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
    val result = apiKeyManager.requestApiKey(false)

    // Without a key no request is sent, and the message comes from mapLoanError with the fixed
    // code -1011.
    if (result == null) {
        viewModel.borrowErrorTitle = "借閱失敗"
        viewModel.borrowErrorMessage = ViewUtilsBase.mapLoanError(-1011).toDisplayString
        viewModel.borrowFailedLiveData.postValue(true)
        viewModel.loadingLiveData.postValue(false)
        return
    }

    // Signs the request parameters
    val signed = RequestSigner.sign(
        "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*/" + accountId + "/*DEVICE_ID*/" + deviceId + chateauxId + bookId
    )

    // Both the network call and the status handling sit in this try, so an exception from
    // chateauxDao.get is reported the same way as a network failure.
    try {
        // The call takes both the plain deviceId and the signed one, so the argument order has to
        // match the service signature.
        val response = TclProtocolApi.retrofitService.prepareToRent(
            signed.salt,
            accountId,
            chateauxId,
            deviceId,
            bookId,
            signed.model,
            signed.deviceId,
            signed.timestamp,
            signed.secret,
        )

        // Loading is cleared before onSuccess runs, and a null payload is still passed on.
        if (response.success) {
            viewModel.loadingLiveData.postValue(false)
            onSuccess.invoke(response.payload)
            return
        }

        // This check runs before any error text is set, so a retried rent never posts
        // borrowFailedLiveData.
        if (viewModel.shouldRetryAfterIncorrectToken(response.error?.status, startRent, chateauxId)) {
            viewModel.loadingLiveData.postValue(false)
            startRent.invoke()
            return
        }

        // These are defaults that the when below overwrites per status. A response with no error
        // object fails with this generic text.
        viewModel.borrowErrorTitle = "借閱失敗"
        viewModel.borrowErrorMessage = "未知的系統錯誤，請稍後再試"

        val error = response.error ?: run {
            viewModel.loadingLiveData.postValue(false)
            viewModel.borrowFailedLiveData.postValue(true)
            return
        }

        val statusCode = TclStatusCode.Companion.fromCode(error.status)
        when (statusCode) {
            TclStatusCode.AccountNotExist -> viewModel.borrowErrorMessage = "帳號異常"
            TclStatusCode.AlreadyRented -> viewModel.borrowErrorMessage = "此書已經借閱過"
            TclStatusCode.DeniedVirtualCard -> viewModel.borrowErrorMessage = "虛擬卡號無法借閱"
            TclStatusCode.ExceededDailyRentalLimit -> viewModel.borrowErrorMessage = "已達每日最大借閱上限，請於明天再借閱"
            TclStatusCode.Cooldown -> viewModel.borrowErrorMessage = "操作過於頻繁，請稍後再試"
            TclStatusCode.ServiceUnavailable -> viewModel.borrowErrorMessage = "系統忙碌中，請稍後再試"
            TclStatusCode.ExceededMaximumRentalLimit -> viewModel.borrowErrorMessage = "已達帳號最大借閱上限，請待其它書籍歸還後再借閱"
            // When the chateaux exists and its profile parses with a non-null
            // upperBoundLimitPrompt, that prompt replaces the default message. Otherwise the
            // default stays.
            TclStatusCode.ExceededUpperLimit -> {
                viewModel.borrowErrorMessage = "已達站台借閱上限"
                val chateaux = chateauxDao.get(chateauxId)
                if (chateaux != null) {
                    try {
                        val upperBoundLimitPrompt = ChateauxProfiles.parseProfile(chateaux.profile).borrowing.upperBoundLimitPrompt
                        if (upperBoundLimitPrompt != null) {
                            viewModel.borrowErrorMessage = upperBoundLimitPrompt
                        }
                    } catch (_: Exception) {
                        // Keeps the default message when the profile can't be read
                    }
                }
            }
            // Same fallback as above, using the profile's notEnoughQuotaAndCoinPrompt.
            TclStatusCode.NotEnoughQuotaAvailableToRent -> {
                viewModel.borrowErrorMessage = "已無足夠點數可供借閱"
                val chateaux = chateauxDao.get(chateauxId)
                if (chateaux != null) {
                    try {
                        val notEnoughQuotaAndCoinPrompt = ChateauxProfiles.parseProfile(chateaux.profile).borrowing.notEnoughQuotaAndCoinPrompt
                        if (notEnoughQuotaAndCoinPrompt != null) {
                            viewModel.borrowErrorMessage = notEnoughQuotaAndCoinPrompt
                        }
                    } catch (_: Exception) {
                        // Keeps the default message when the profile can't be read
                    }
                }
            }
            TclStatusCode.AccountBaned -> {
                viewModel.borrowErrorMessage = "帳號停權"
                // The timestamp is taken as seconds and converted to Long before multiplying by
                // 1000 for SimpleDateFormat's milliseconds, so 60 becomes 60000 without Int
                // overflow.
                val expiration = response.error?.banExpirationTimestamp
                if (expiration != null) {
                    // H is an unpadded 24-hour hour, so times appear as 9:05 or 21:05 after the
                    // ban message.
                    val fmt = SimpleDateFormat("yyyy/MM/dd H:mm", Locale.TAIWAN)
                    viewModel.borrowErrorMessage = viewModel.borrowErrorMessage + "至 " + fmt.format(expiration.toLong() * 1000)
                }
            }
            TclStatusCode.NotInStock -> viewModel.borrowErrorMessage = "此書已下架"
            TclStatusCode.ExceededRenewalLimit -> viewModel.borrowErrorMessage = "已超過單書續借次數限制"
            else -> {
                // Statuses not listed above use mapLoanError's text and are logged with the stage
                // "prepare", the short code and the ids.
                val errorMsg = ViewUtilsBase.mapLoanError(error.status)
                viewModel.borrowErrorMessage = errorMsg.toDisplayString
                viewModel.logUnhandledBorrowStatus("prepare", errorMsg.shortCode, error.status, chateauxId, bookId)
            }
        }

        // Every status that reaches the when ends here as a visible failure.
        viewModel.loadingLiveData.postValue(false)
        viewModel.borrowFailedLiveData.postValue(true)
    } catch (e: CancellationException) {
        viewModel.loadingLiveData.postValue(false)
        throw e
    } catch (e: Exception) {
        viewModel.borrowErrorTitle = "借閱失敗"
        // The network error code is mapped through mapLoanError, and the HTTP status is appended
        // with withSuffix.
        viewModel.borrowErrorMessage = ViewUtilsBase.mapLoanError(ViewUtilsBase.getNetworkErrorCode(e)).withSuffix(ViewUtilsBase.getHttpStatusCode(e)).toDisplayString
        viewModel.loadingLiveData.postValue(false)
        viewModel.borrowFailedLiveData.postValue(true)
        return
    }
}
