/*
 * Drives a book detail screen: it loads one book's details, tracks whether the book is rented or
 * collected, and runs a two-step borrow flow against a library site binding (prepare, then rent).
 * Results reach the UI only through MutableLiveData flags. The matching text travels in plain
 * String fields (alertTitle, alertMessage, loginMessage) or in readNowMessage, and these are set
 * before the flag is posted, so observers should read them when the flag fires. prepare and
 * rentBook look up the stored Binding for the current account and site. A missing or stale token
 * sends them through tryToLoginThenRent, which calls back into prepare or rentBook once the site
 * login succeeds. prepareProcess and rentBookProcess make the network calls in viewModelScope and
 * turn failure status codes into alert text.
 */
package tw.zallevia.voler.viewModels

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.BindingManager
import tw.zallevia.voler.cores.ChateauxManager
import tw.zallevia.voler.cores.CollectionManager
import tw.zallevia.voler.cores.Security
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.cores.masked
import tw.zallevia.voler.cores.toFriendlyDateTimeString
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclBookCopyInfo
import tw.zallevia.voler.protocols.TclBookPayloadItem
import tw.zallevia.voler.protocols.TclPrepareRentPayloadItem
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclRentBookApiResponse
import tw.zallevia.voler.security.APIKeyManager
import tw.zallevia.voler.security.SecurityCustomerErrorMapper

/**
 * Each LiveData is created lazily on first access, so it has no value until something posts one;
 * observers must treat a null value as "not yet set".
 */
class BookViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Posted true at the start of fetch. It is posted false again when fetch ends, whether or not
     * a book was published.
     */
    val isFetching: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * True while a login, prepare or rent request is running. Every exit path of prepareProcess,
     * rentBookProcess and the addSite callback posts false again.
     */
    val isProcessing: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    /**
     * Set from the fetched rental expiration, and forced true after a successful rent.
     */
    val isRenting: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    /**
     * Seeded from the fetched payload. toggleCollection reads its current value to choose the next
     * state.
     */
    val isCollected: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Asks the UI to collect the site password. The UI can show loginMessage with it, which is
     * null when there is no extra text.
     */
    val needLogin: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    /**
     * Reset to null at the start of every tryToLoginThenRent call, then filled in only on the
     * empty-password and failed-login paths.
     */
    var loginMessage: String? = null

    /**
     * Trigger for a generic alert. alertTitle and alertMessage below are always assigned before
     * this is posted.
     */
    val showAlert: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    var alertTitle: String? = null
    var alertMessage: String? = null

    /**
     * Posted by prepare after a successful prepare request, whether or not the response carried a
     * prompt.
     */
    val showRentConfirmConfirm: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Posted together with readNowMessage after a successful rent. The message is posted first.
     */
    val showReadNowConfirm: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val readNowMessage: MutableLiveData<String?> by lazy {
        MutableLiveData<String?>()
    }

    /**
     * The currently shown book. prepare mutates copyInfo on the held object in place and then
     * reposts that same object so observers are notified.
     */
    val data: MutableLiveData<TclBookPayloadItem?> by lazy {
        MutableLiveData<TclBookPayloadItem?>()
    }

    /**
     * Loads one book by site and book id and publishes it to data, isRenting and isCollected.
     */
    fun fetch(siteId: String, bookId: String) {
        isFetching.postValue(true)

        try {
            // When offline, it clears isFetching and returns before any request is made.
            if (!Utility.isNetworkAvailable()) {
                isFetching.postValue(false)
                return
            }

            // The signing key is the marker prefix followed by siteId and bookId. Security.secret
            // turns it into five values that destructure by position into ts, accountId, model,
            // deviceId and signedValue, and all five are passed to getBook.
            val sk = "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/$siteId$bookId"
            val (ts, accountId, model, deviceId, signedValue) = Security.secret(sk)

            // The surrounding try covers only the synchronous setup above. The coroutine body runs
            // later in viewModelScope and is cancelled when the view model is cleared.
            viewModelScope.launch {
                try {
                val response = TclProtocolApi.retrofitService.getBook(
                    siteId,
                    bookId,
                    accountId,
                    model,
                    deviceId,
                    ts,
                    signedValue
                )
                // A successful response with a null payload returns early without posting a book.
                if (response.success) {
                    @Suppress("NAME_SHADOWING")
                    val data = response.payload
                    data ?: return@launch
                    // This is qualified with this@BookViewModel because the local val data shadows
                    // the property.
                    this@BookViewModel.data.postValue(data)

                    // The book counts as rented only when the expiration is strictly later than
                    // Utility.timestamp; for example, 1000 against 900 gives true, and 900 against
                    // 900 gives false.
                    isRenting.postValue(
                        if(data.rentalExpirationTimestamp > Utility.timestamp) true else  false
                    )

                    isCollected.postValue(data.collected)

                    // isFetching is cleared here, after the book and both flags have been posted.
                    isFetching.postValue(false)
                }
                else response.error?.let { TclStatusCode.fromCode(it.status) }?.let { statusCode ->
                    when(statusCode) {
                        // 資料庫裡面沒這本書
                        TclStatusCode.DataNotFound -> {
                            // 刷新失敗畫面
                           data.postValue(null)
                        }
                        else -> {}
                    }
                }
                } catch (e: Exception) {
                } finally {
                    isFetching.postValue(false)
                }
            }

        }
        catch (e: Exception) {
            isFetching.postValue(false)
        }
    }

    /**
     * First borrow step: it checks the site binding and its token, then asks the server to prepare
     * the rental and shows the confirm prompt. It does nothing when the application instance is
     * null.
     */
    fun prepare(siteId: String, bookId: String) {
        TaiwanCloudLibraryApplication.instance?.apply {
            // Requires a current account id; the !! throws if it is unset.
            val accountId = accountState.userIdLive.value!!
           // If there is no binding for this account and site, the code shows the binding-missing
           // alert and stops.
           val cb: Binding = chateauxDatabase.bindingDao().getBySite(accountId, siteId)
                ?: run {
                    showBorrowBindingNotFoundAlert()
                    return
                }

            // If the token is missing, the code logs in again with forPrepare set to true so that
            // prepare reruns afterward. keepPassword is true exactly when a password is already
            // stored.
            cb.token ?: kotlin.run {
                tryToLoginThenRent(siteId, bookId, cb.siteAccountId, cb.sitePassword, cb.sitePassword != null,true)
                return
            }

            // An unknown expiration is handled like a missing token.
            cb.expiration ?: kotlin.run {
                tryToLoginThenRent(siteId, bookId, cb.siteAccountId, cb.sitePassword, cb.sitePassword != null,true)
                return
            }

            // The token counts as valid while its expiration is at or after now; for example, an
            // expiration of 500 with now at 500 still proceeds.
            if (cb.expiration!! >= Utility.timestamp) {

                prepareProcess(
                    siteId, cb.siteAccountId, bookId, cb.token!!,
                    chateauxDatabase.chateauxDao(),
                    function = { response ->
                        response?.prompt?.let { prompt ->
                            this@BookViewModel.data.value?.apply {
                                // Builds copyInfo from the prompt. Each case-sensitive
                                // %%SITE_NAME%% is replaced with the binding's site name, and
                                // every newline is doubled, so "A\nB" becomes "A\n\nB". If no book
                                // is held, apply is skipped but let still runs and posts null.
                                copyInfo = TclBookCopyInfo(
                                    prompt
                                        .replace(
                                            "%%SITE_NAME%%",
                                            cb.siteName,
                                            false
                                        )
                                        .replace( "\n", "\n\n")
                                )
                            }.let { data ->
                                this@BookViewModel.data.postValue(data)
                            }
                        }
                        showRentConfirmConfirm.postValue(true)
                    }
                )
            }
            else tryToLoginThenRent(siteId, bookId, cb.siteAccountId, cb.sitePassword, cb.sitePassword != null,true)
        }
    }

    /**
     * Second borrow step. It uses the same binding and token checks as prepare, but a re-login
     * returns here instead of to prepare.
     */
    fun rentBook(siteId: String, bookId: String) {
        TaiwanCloudLibraryApplication.instance?.apply {
            val accountId = accountState.userIdLive.value!!

           // If the binding for this account and site is missing, the code shows the shared
           // binding-missing alert and stops.
           val cb: Binding = chateauxDatabase.bindingDao().getBySite(accountId, siteId)
                ?: run {
                showBorrowBindingNotFoundAlert()
                return
            }

            // A missing token or expiration goes through login with forPrepare left false.
            cb.token ?: kotlin.run {
                tryToLoginThenRent(siteId, bookId, cb.siteAccountId, cb.sitePassword, cb.sitePassword != null)
                return
            }

            cb.expiration ?: kotlin.run {
                tryToLoginThenRent(siteId, bookId, cb.siteAccountId, cb.sitePassword, cb.sitePassword != null)
                return
            }

            // The token is still valid at exactly the expiration timestamp.
            if (cb.expiration!! >= Utility.timestamp) {

                // rentBookProcess invokes this callback only after a successful response.
                rentBookProcess(
                    siteId, cb.siteAccountId, bookId, cb.token!!,
                    chateauxDatabase.chateauxDao(),
                    function = { response ->

                        if (response.success) {

                            // Builds the read-now text: the due-date line, then the prompt with
                            // the site name filled in, then the warning, joined by blank lines. A
                            // missing prompt or warning is simply left out, and a null payload
                            // gives "".
                            val message: String = response.payload?.run {
                                var text = "借閱到期日：${toFriendlyDateTimeString(expiryTimestamp)}"
                                prompt?.let { text += "\n\n" + it.replace("%%SITE_NAME%%", cb.siteName, false) }
                                warning?.let { text += "\n\n" + it }
                                text
                            } ?: ""

                            // The message is posted before the flag so the dialog can read it when
                            // the flag fires.
                            readNowMessage.postValue(message)
                            showReadNowConfirm.postValue(true)

                            isRenting.postValue(true)
                        }
                    }
                )
            }
            else tryToLoginThenRent(siteId, bookId, cb.siteAccountId, cb.sitePassword, cb.sitePassword != null)
        }
    }

    /**
     * Overload for the rent path; forPrepare defaults to false.
     */
    fun tryToLoginThenRent(siteId: String, bookId: String, siteAccountId: String, sitePassword: String?, keepPassword: Boolean) {
        tryToLoginThenRent(siteId, bookId, siteAccountId, sitePassword, keepPassword, false)
    }

    /**
     * Logs in to the library site with the given card, then resumes either prepare or rentBook
     * depending on forPrepare.
     */
    fun tryToLoginThenRent(siteId: String, bookId: String, siteAccountId: String, sitePassword: String?, keepPassword: Boolean, forPrepare: Boolean) {

        loginMessage = null

        // The branch depends on the password: null means none is stored, "" means it was submitted
        // blank, and anything else is tried as a login.
        when(sitePassword) {
            null -> {
                // With no password stored, it asks for one with no message.
                needLogin.postValue(true)
            }
            "" -> {
                // For a blank password, loginMessage and needLogin are set on the main looper 500
                // ms later. Until then loginMessage stays null from the reset above.
                Handler(Looper.getMainLooper()).postDelayed({
                    loginMessage = "請輸入密碼"
                    needLogin.postValue(true)
                }, 500)
            }
            else -> {

                // isProcessing stays true until addSite reports back.
                isProcessing.postValue(true)

                // Passes the password and keepPassword to BindingManager.addSite, along with the
                // fixed arguments true, null and null. The callback reports success plus a
                // TclStatusCode.
                BindingManager.instance.addSite(
                    siteId,
                    siteAccountId,
                    sitePassword,
                    keepPassword,
                    true,
                    null,
                    null
                ) { success, status ->

                    if (success) {
                        // On success, prepare or rentBook runs again and re-reads the binding from
                        // the database.
                        isProcessing.postValue(false)

                        if (forPrepare)
                            prepare(siteId, bookId)
                        else
                            rentBook(siteId, bookId)
                    } else {

                        // Wrong account or password maps to the re-login text. Server, SSO and
                        // database failures map to the service-unavailable text. Any other status
                        // shows an unknown-error message that includes its numeric code.
                        loginMessage = when(status){
                            TclStatusCode.AccountNotExist, TclStatusCode.IncorrectPassword -> getApplication<Application>().getString(R.string.x_library_sign_in_invalid_credentials_relogin)
                            TclStatusCode.SsoAgentError, TclStatusCode.ServerError, TclStatusCode.DatabaseConnectionFailed -> getApplication<Application>().getString(R.string.x_library_sign_in_service_unavailable)
                            else -> "未知的錯誤 ${status.code}"
                        }

                        // processing is cleared before the login prompt is requested again.
                        isProcessing.postValue(false)
                        needLogin.postValue(true)
                    }
                }
            }
        }
    }

    /**
     * Returns the password prompt for a site, showing the site name and the masked card number. It
     * returns "" when there is no application instance or no binding.
     */
    fun loginPrompt(siteId: String): String {

        TaiwanCloudLibraryApplication.instance?.apply {

           val cb: Binding?
                = chateauxDatabase.bindingDao().getBySite(accountState.userIdLive.value!!, siteId)

            cb?.apply {
                // Because apply is inline, this return exits loginPrompt itself.
                return "請輸入「${siteName}」借閱證 ${masked(siteAccountId)} 的密碼"
            }
        }

        return ""
    }

    /**
     * Flips the collected state of a book through CollectionManager and mirrors the result into
     * isCollected.
     */
    fun toggleCollection(siteId: String, bookId: String) {

        viewModelScope.launch {

            // A null value counts as not collected, so the first toggle always tries to collect.
            val isCurrentlyCollected = isCollected.value ?: false
            val shouldCollect = !isCurrentlyCollected

            try {
                val result = CollectionManager.instance
                    .toggle(
                        siteId,
                        bookId,
                        shouldCollect
                    )

                // A false result leaves isCollected unchanged.
                if (result) {
                    isCollected.postValue(shouldCollect)
                }
            }
            catch (e: Exception) {

                // On failure, the site, book and both states are recorded in Crashlytics before
                // the exception. isCollected keeps its old value.
                val crashlytics = FirebaseCrashlytics.getInstance()

                // 記錄收藏操作失敗事件
                crashlytics.setCustomKey("error_type", "toggle_collection_failed")
                crashlytics.setCustomKey("site_id", siteId)
                crashlytics.setCustomKey("book_id", bookId)
                crashlytics.setCustomKey("current_status", isCurrentlyCollected)
                crashlytics.setCustomKey("target_status", shouldCollect)
                crashlytics.log("BookViewModel: Failed to toggle collection - ${e.message}")
                crashlytics.recordException(e)

                Log.e("BookViewModel", "Failed to toggle collection for book $bookId: ${e.message}", e)
            }
        }
    }

    /**
     * Runs the prepare request. On success it clears processing and passes the payload, which may
     * be null, to function. Otherwise it fills alertTitle and alertMessage and posts showAlert.
     */
    private fun prepareProcess(siteId: String, siteAccountId: String, bookId: String, token: String, chateauxDao: ChateauxDao, function: (TclPrepareRentPayloadItem?) -> Unit) {

        // This is posted before launch, so the UI shows progress even while the API key lookup is
        // running.
        isProcessing.postValue(true)

        viewModelScope.launch {

            // 獲取有效的 API Key
            val apiKey = APIKeyManager.instance.tryGetValidAPIKey(false)
            // Without a valid API key, the code shows the mapped -1011 borrow error and makes no
            // request.
            if (apiKey == null) {
                alertTitle = "借閱失敗"
                alertMessage = SecurityCustomerErrorMapper.borrowFromStatus(-1011).toDisplayMessage()
                showAlert.postValue(true)
                isProcessing.postValue(false)
                return@launch
            }

           // Unlike fetch, the key includes the binding token and siteAccountId, followed by
           // siteId and bookId.
           val sk = "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*/$token/*DEVICE_ID*/$siteAccountId$siteId$bookId"
           val (ts, accountId, model, deviceId, signedValue) = Security.secret(sk)

            try {
                val response = TclProtocolApi.retrofitService.prepareToRent(
                    accountId,
                    token,
                    siteId,
                    siteAccountId,
                    bookId,
                    model,
                    deviceId,
                    ts,
                    signedValue
                )

                // processing is cleared before the callback, so the callback can post its own
                // dialog flag.
                if (response.success) {
                    isProcessing.postValue(false)
                    function(response.payload)
                    return@launch
                }

                // This generic text remains when the error is absent or its status has no
                // TclStatusCode.
                alertTitle = "借閱失敗"
                alertMessage = "未知的系統錯誤，請稍後再試"

                // Inside apply, this is the resolved status. return@apply ends the when early and
                // keeps whatever alertMessage was set last.
                response.error?.let { TclStatusCode.fromCode(it.status) }?.apply {
                    when(this) {
                        TclStatusCode.AccountNotExist -> {
                            alertMessage = "帳號異常"
                        }
                        TclStatusCode.AlreadyRented -> {
                            alertMessage = "此書已經借閱過"
                        }
                        TclStatusCode.DeniedVirtualCard -> {
                            alertMessage = "虛擬卡號無法借閱"
                        }
                        TclStatusCode.ExceededMaximumRentalLimit -> {
                            alertMessage = "已達帳號最大借閱上限，請待其它書籍歸還後再借閱"
                        }
                        TclStatusCode.ExceededDailyRentalLimit -> {
                            alertMessage = "已達每日最大借閱上限，請於明天再借閱"
                        }
                        TclStatusCode.ExceededUpperLimit -> {
                            alertMessage = "已達站台借閱上限"
                           // If the site record is missing, the fixed limit text is kept.
                           val cb = chateauxDao.get(siteId) ?: return@apply
                            // The site profile's own prompt replaces the fixed text when it
                            // exists. A profile that fails to convert is ignored, and the fixed
                            // text stays.
                            try {
                                ChateauxManager
                                    .instance
                                    .convertProfile(cb.profile)
                                    .borrowing
                                    .upperBoundLimitPrompt?.apply {
                                        alertMessage = this
                                    }
                            } catch (e: Exception) {
                            }
                        }
                        // This works the same way as the upper-limit case, but it reads the
                        // profile's not-enough-quota prompt.
                        TclStatusCode.NotEnoughQuotaAvailableToRent -> {  
                            alertMessage = "已無足夠點數可供借閱"
                           val cb = chateauxDao.get(siteId) ?: return@apply
                            try {
                                ChateauxManager
                                    .instance
                                    .convertProfile(cb.profile)
                                    .borrowing
                                    .notEnoughQuotaAndCoinPrompt?.apply {
                                        alertMessage = this
                                    }
                            } catch (e: Exception) {
                            }
                        }
                        TclStatusCode.Cooldown -> {
                            alertMessage = "操作過於頻繁，請稍後再試"
                        }
                        TclStatusCode.ServiceUnavailable -> {
                            alertMessage = "系統忙碌中，請稍後再試"
                        }
                        // When a ban expiration is present, it is appended as a date. The
                        // timestamp is multiplied by 1000 before formatting, so 1,700,000,000
                        // becomes 1,700,000,000,000 milliseconds.
                        TclStatusCode.AccountBaned -> {
                            alertMessage = "帳號停權"
                            response.error?.banExpirationTimestamp?.apply {
                                @SuppressLint("SimpleDateFormat")
                               val formatter = SimpleDateFormat("yyyy/MM/dd H:mm", Locale.TAIWAN)
                                alertMessage += "至 ${formatter.format(this * 1000)}"
                            }
                        }
                        TclStatusCode.NotInStock -> {
                            alertMessage = "此書已下架"
                        }
                        TclStatusCode.ExceededRenewalLimit -> {
                            alertMessage = "已超過單書續借次數限制"
                        }
                        else -> {
                            // Unlisted statuses go through SecurityCustomerErrorMapper. The -1
                            // fallback applies only when there is no status.
                            alertMessage = SecurityCustomerErrorMapper.borrowFromStatus(response.error?.status ?: -1).toDisplayMessage()
                        }
                    }
                }

                // Every handled failure ends here: processing is cleared, then the alert is shown.
                isProcessing.postValue(false)
                showAlert.postValue(true)

            }
            catch (e: Exception){

                // Network or parsing exceptions are turned into a display message by
                // borrowFromThrowable.
                alertTitle = "借閱失敗"
                alertMessage = SecurityCustomerErrorMapper.borrowFromThrowable(e).toDisplayMessage()
                isProcessing.postValue(false)
                showAlert.postValue(true)
            }
        }
    }

    /**
     * Mirrors prepareProcess, but it calls rentBook and passes the whole response to function, not
     * just the payload.
     */
    private fun rentBookProcess(siteId: String, siteAccountId: String, bookId: String, token: String, chateauxDao: ChateauxDao, function: (TclRentBookApiResponse) -> Unit) {

        isProcessing.postValue(true)

        viewModelScope.launch {

            // 獲取有效的 API Key
            val apiKey = APIKeyManager.instance.tryGetValidAPIKey(false)
            // A missing API key stops the rent before any request, using the same -1011 mapping.
            if (apiKey == null) {
                alertTitle = "借閱失敗"
                alertMessage = SecurityCustomerErrorMapper.borrowFromStatus(-1011).toDisplayMessage()
                showAlert.postValue(true)
                isProcessing.postValue(false)
                return@launch
            }

           // Signed the same way as the prepare request.
           val sk = "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*/$token/*DEVICE_ID*/$siteAccountId$siteId$bookId"
           val (ts, accountId, model, deviceId, signedValue) = Security.secret(sk)

            try {
                val response = TclProtocolApi.retrofitService.rentBook(
                    accountId,
                    token,
                    siteId,
                    siteAccountId,
                    bookId,
                    model,
                    deviceId,
                    ts,
                    signedValue
                )

                // Only this path invokes the callback, so rentBook's success check always sees
                // true.
                if (response.success){
                    isProcessing.postValue(false)
                    function(response)
                    return@launch
                }

                // This default message survives an absent or unknown error status.
                alertTitle = "借閱失敗"
                alertMessage = "未知的系統錯誤，請稍後再試"

                response.error?.let { TclStatusCode.fromCode(it.status) }?.apply {
                    when(this) {
                        TclStatusCode.AccountNotExist -> {
                            alertMessage = "帳號異常"
                        }
                        TclStatusCode.AlreadyRented -> {
                            alertMessage = "此書已經借閱過"
                        }
                        TclStatusCode.DeniedVirtualCard -> {
                            alertMessage = "虛擬卡號無法借閱"
                        }
                        TclStatusCode.ExceededMaximumRentalLimit -> {
                            alertMessage = "已達帳號最大借閱上限，請待其它書籍歸還後再借閱"
                        }
                        TclStatusCode.ExceededDailyRentalLimit -> {
                            alertMessage = "已達每日最大借閱上限，請於明天再借閱"
                        }
                        TclStatusCode.ExceededUpperLimit -> {
                            alertMessage = "已達站台借閱上限"
                           // A missing site record keeps the fixed upper-limit text. A profile
                           // prompt overrides it, and conversion errors keep the fixed text.
                           val cb = chateauxDao.get(siteId) ?: return@apply
                            try {
                                ChateauxManager
                                    .instance
                                    .convertProfile(cb.profile)
                                    .borrowing
                                    .upperBoundLimitPrompt?.apply {
                                        alertMessage = this
                                    }
                            } catch (e: Exception) {
                            }
                        }
                        TclStatusCode.NotEnoughQuotaAvailableToRent -> {  
                            alertMessage = "已無足夠點數可供借閱"
                           // The same fallback rule applies to the quota prompt.
                           val cb = chateauxDao.get(siteId) ?: return@apply
                            try {
                                ChateauxManager
                                    .instance
                                    .convertProfile(cb.profile)
                                    .borrowing
                                    .notEnoughQuotaAndCoinPrompt?.apply {
                                        alertMessage = this
                                    }
                            } catch (e: Exception) {
                            }
                        }
                        TclStatusCode.Cooldown -> {
                            alertMessage = "操作過於頻繁，請稍後再試"
                        }
                        TclStatusCode.ServiceUnavailable -> {
                            alertMessage = "系統忙碌中，請稍後再試"
                        }
                        TclStatusCode.ExceededRenewalLimit -> {
                            alertMessage = "已超過單書續借次數限制"
                        }
                        TclStatusCode.AccountBaned -> {
                            alertMessage = "帳號停權"
                            // The ban end is formatted with the "yyyy/MM/dd H:mm" pattern and the
                            // Taiwan locale, after the same multiplication by 1000.
                            response.error?.banExpirationTimestamp?.apply {
                                @SuppressLint("SimpleDateFormat")
                               val formatter = SimpleDateFormat("yyyy/MM/dd H:mm", Locale.TAIWAN)
                                alertMessage += "至 ${formatter.format(this * 1000)}"
                            }
                        }
                        TclStatusCode.NotInStock -> {
                            alertMessage = "此書已下架"
                        }
                        else -> {
                            // Other statuses are mapped by SecurityCustomerErrorMapper, with -1
                            // used only when the status is absent.
                            alertMessage = SecurityCustomerErrorMapper.borrowFromStatus(response.error?.status ?: -1).toDisplayMessage()
                        }
                    }
                }

                isProcessing.postValue(false)
                showAlert.postValue(true)


            }
            catch (e: Exception){

                // Exceptions from the request or response end in the same alert path as server
                // errors.
                alertTitle = "借閱失敗"
                alertMessage = SecurityCustomerErrorMapper.borrowFromThrowable(e).toDisplayMessage()
                isProcessing.postValue(false)
                showAlert.postValue(true)
            }
        }
    }

    /**
     * Shared by prepare and rentBook when the account has no binding for the site. It leaves
     * isProcessing untouched.
     */
    private fun showBorrowBindingNotFoundAlert() {
        alertTitle = "借閱失敗"
        alertMessage = SecurityCustomerErrorMapper.borrowLocalBindingMissing().toDisplayMessage()
        showAlert.postValue(true)
    }
}
