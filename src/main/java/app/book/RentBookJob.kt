/*
 * Runs one rent request for a book and turns its outcome into view model state. It first gets an
 * API key, then signs a string built from the request values, and sends those values to the rent
 * endpoint together with the signer's account, model, device, timestamp and secret fields. A
 * successful response clears loading and hands the response to onSuccess. A failure either goes to
 * onReauth or sets an error title and message, sometimes taken from the site's stored profile, and
 * then raises the borrow-failed flag.
 */
package app.book

import app.sync.ChateauxProfiles
import app.sync.RequestSigner
import app.util.ViewUtilsBase
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclRentBookApiResponse
import tw.zallevia.voler.security.APIKeyManager

/**
 * Assigns LiveData.value directly, which Android allows only on the main thread, so callers must
 * run this on the main dispatcher.
 */
internal suspend fun rentBookJob(
    viewModel: BookViewModel,
    bookId: String,
    pwd: String,
    siteId: String,
    bookType: String,
    onSuccess: RentBookCallback,
    onReauth: SitePasswordAction,
    chateauxDao: ChateauxDao,
) {
    // A missing manager throws to the caller before any view model state is touched.
    val apiKeyManager = APIKeyManager.getInstance()
        ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
    // A null result means no key was obtained, and the branch below stops without contacting the
    // server.
    val apiKeyResult = apiKeyManager.requestApiKey(false)
    
    // Check if API key is valid
    if (apiKeyResult == null) {
        viewModel.borrowErrorTitle = "借閱失敗"
        // The fixed code goes through the same mapLoanError used for server statuses, so the
        // message shape matches other loan errors.
        viewModel.borrowErrorMessage = ViewUtilsBase.mapLoanError(-1011).toDisplayString
        viewModel.borrowFailedLiveData.value = true
        viewModel.loadingLiveData.value = false
        return
    }
    
    // Sign the request path; the markers are filled in by the signer
    val secret = RequestSigner.signRequest(
        "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*/" + bookId + "/*DEVICE_ID*/" + pwd + siteId + bookType
    )
    // Covers both the network call and the handling of its result, so a failure anywhere in
    // handling also ends in the generic catch below.
    try {
        val result: TclRentBookApiResponse =
            TclProtocolApi.retrofitService.rentBook(
                secret.accountId,
                bookId,
                siteId,
                pwd,
                bookType,
                secret.model,
                secret.deviceId,
                secret.timestamp,
                secret.secret
            )

        if (result.success) {
            // Reset loading state
            viewModel.loadingLiveData.value = false
            onSuccess.invoke(result)
        } else {
            // Let the view model decide whether the failure calls for re-authentication
            val shouldRetry = viewModel.shouldRetryAfterIncorrectToken(
                result.error?.status,
                onReauth,
                siteId
            )
            
            // The re-auth path clears loading but leaves the error fields and failed flag alone,
            // so no borrow failure is reported for it.
            if (shouldRetry) {
                viewModel.loadingLiveData.value = false
                onReauth.invoke()
                return
            }
            
            // Set default error state
            viewModel.borrowErrorTitle = "借閱失敗"
            // This default survives when the response has no error body or when a branch below
            // does not override it.
            viewModel.borrowErrorMessage = "未知的系統錯誤，請稍後再試"
            
            val data = result.error
            if (data != null) {
                when (TclStatusCode.fromCode(data.status)) {
                    TclStatusCode.AccountNotExist -> {
                        viewModel.borrowErrorMessage = "帳號異常"
                    }
                    TclStatusCode.DeniedVirtualCard -> {
                        // Virtual card numbers cannot borrow
                        viewModel.borrowErrorMessage = "虛擬卡號無法借閱"
                    }
                    TclStatusCode.AlreadyRented -> {
                        viewModel.borrowErrorMessage = "此書已經借閱過"
                    }
                    TclStatusCode.ExceededDailyRentalLimit -> {
                        viewModel.borrowErrorMessage = "已達每日最大借閱上限，請於明天再借閱"
                    }
                    TclStatusCode.Cooldown -> {
                        viewModel.borrowErrorMessage = "操作過於頻繁，請稍後再試"
                    }
                    TclStatusCode.ServiceUnavailable -> {
                        viewModel.borrowErrorMessage = "系統忙碌中，請稍後再試"
                    }
                    TclStatusCode.ExceededMaximumRentalLimit -> {
                        viewModel.borrowErrorMessage = "已達帳號最大借閱上限，請待其它書籍歸還後再借閱"
                    }
                    TclStatusCode.ExceededUpperLimit -> {
                        // Display the site's upperBoundLimitPrompt if available from profile
                        viewModel.borrowErrorMessage = "已達站台借閱上限"
                        // The default is set first, so a missing site record, a profile that fails
                        // to parse, or a null prompt all keep it.
                        val chateaux = chateauxDao.get(siteId)
                        if (chateaux != null) {
                            try {
                                val profile = ChateauxProfiles.parseProfile(chateaux.profile)
                                // Use borrowing -> upperBoundLimitPrompt if available
                                profile.borrowing.upperBoundLimitPrompt?.let {
                                    viewModel.borrowErrorMessage = it
                                }
                            } catch (e: Exception) {
                                // Profile parsing failed, use default message
                            }
                        }
                    }
                    TclStatusCode.NotEnoughQuotaAvailableToRent -> {
                        viewModel.borrowErrorMessage = "已無足夠點數可供借閱"

                        // Same fallback order as the upper-limit case, using the quota-and-coin
                        // prompt instead.
                        val chateaux = chateauxDao.get(siteId)
                        // Attempt to get custom message from profile
                        if (chateaux != null) {
                            try {
                                val profile = ChateauxProfiles.parseProfile(chateaux.profile)
                                profile.borrowing.notEnoughQuotaAndCoinPrompt?.let {
                                    viewModel.borrowErrorMessage = it
                                }
                            } catch (e: Exception) {
                                // Profile parsing failed, use default message
                            }
                        }
                    }
                    TclStatusCode.AccountBaned -> {
                        viewModel.borrowErrorMessage = "帳號停權"
                        val timestamp = data.banExpirationTimestamp
                        if (timestamp != null) {
                            // The timestamp is in seconds and is scaled to milliseconds for the
                            // formatter; for example 1700000000 becomes 1700000000000.
                            val epoch = timestamp.toLong()
                            // A new formatter is built per call and uses the device's default time
                            // zone; the hour pattern H has no leading zero.
                            val format = SimpleDateFormat("yyyy/MM/dd H:mm", Locale.TAIWAN)
                            val endDate = format.format(epoch * 1000)
                            viewModel.borrowErrorMessage += "至 $endDate"
                        }
                    }
                    TclStatusCode.NotInStock -> {
                        viewModel.borrowErrorMessage = "此書已下架"
                    }
                    TclStatusCode.ExceededRenewalLimit -> {
                        viewModel.borrowErrorMessage = "已超過單書續借次數限制"
                    }
                    else -> {
                        // Covers every status without its own branch and reports it through
                        // logUnhandledBorrowStatus so that new codes show up.
                        val assetInfo = ViewUtilsBase.mapLoanError(data.status)
                        viewModel.borrowErrorMessage = assetInfo.toDisplayString

                        viewModel.logUnhandledBorrowStatus("rent", assetInfo.shortCode, data.status, siteId, bookType)
                    }
                }
            }
            // Runs after every non-retry failure, including one with no error body, so loading
            // always ends before the failure flag is raised.
            viewModel.loadingLiveData.value = false
            viewModel.borrowFailedLiveData.value = true
        }
    } catch (exception: CancellationException) {
        viewModel.loadingLiveData.value = false
        throw exception
    } catch (exception: Exception) {
        viewModel.borrowErrorTitle = "借閱失敗"
        // Builds the message from the network error code and appends the HTTP status, so transport
        // failures and HTTP errors share one format.
        viewModel.borrowErrorMessage = ViewUtilsBase.mapLoanError(ViewUtilsBase.getNetworkErrorCode(exception)).withSuffix(ViewUtilsBase.getHttpStatusCode(exception)).toDisplayString
        viewModel.loadingLiveData.value = false
        viewModel.borrowFailedLiveData.value = true
    }
}
