/*
 * Drives the borrow and reborrow flow for one book. borrowBook and reborrowBook look up the user's
 * binding for a site. If its token is present and not past the server clock, they launch
 * requestBorrow or requestReborrow in viewModelScope; otherwise they hand off to reloginAndRetry.
 * reloginAndRetry works out the account name, then either asks the UI for credentials through
 * reloginLiveData or calls BindingManager.reloginSite, with LoginStatusHandler getting the outcome
 * and the autoRetryBorrow flag. Results reach the UI through the LiveData fields and the error
 * text fields, so callers that set them must be on the main thread. reloginGuard is shared state
 * that limits token-rejection retries.
 */
package app.book

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.announcement.ReloginFlag
import app.announcement.UrlUtils.schemePattern
import app.dispatch.ActionRunnable
import app.sync.BindingManager
import app.sync.ChateauxProfiles
import app.sync.InvokeDispatcher
import app.sync.TimeSyncService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclBookPayloadItem
import tw.zallevia.voler.protocols.TclChateauxSignIn
import tw.zallevia.voler.protocols.TclCoverImageUrl

class BookViewModel(application: Application) : AndroidViewModel(application) {
    val coverLiveData by lazy { MutableLiveData<String?>() }
    val rentPreparedLiveData by lazy { MutableLiveData<Boolean?>() }
    val rentSucceededLiveData by lazy { MutableLiveData<Boolean?>() }
    val actionLiveData by lazy { MutableLiveData<Int?>() }
    val detailLiveDataA by lazy { MutableLiveData<Boolean?>() }
    val loadingLiveData by lazy { MutableLiveData<Boolean?>() }
    val detailLiveDataB by lazy { MutableLiveData<Boolean?>() }
    val detailLiveDataC by lazy { MutableLiveData<Boolean?>() }
    val reloginFailedLiveData by lazy { MutableLiveData<Boolean?>() }
    val borrowFailedLiveData by lazy { MutableLiveData<Boolean?>() }
    val bookLiveData by lazy { MutableLiveData<TclBookPayloadItem?>() }
    val reloginLiveData by lazy { MutableLiveData<Boolean?>() }
    val errorLiveData by lazy { MutableLiveData<String?>() }
    /**
     * Set by shouldRetryAfterIncorrectToken on the first token rejection and, in this class,
     * cleared only when borrowBook or reborrowBook is called with isAutomatic true, so between
     * those resets a rejected token allows at most one relogin.
     */
    val reloginGuard = ReloginFlag()
    /**
     * Filled by setBorrowFailedState before borrowFailedLiveData is raised, so an observer
     * reacting to that flag reads the current title and message.
     */
    var borrowErrorTitle: String? = null
    var borrowErrorMessage: String? = null
    /**
     * Cleared at the start of every reloginAndRetry call.
     */
    var lastReloginError: String? = null

    /**
     * Records a borrow status the caller could not map, both to logcat and as Crashlytics custom
     * keys plus a breadcrumb log, so later reports carry the stage, short code, site, book and
     * account type. apiStatus is asserted non-null when stored, so callers must pass an actual
     * status.
     */
    fun logUnhandledBorrowStatus(stage: String, shortCode: String, apiStatus: Int?, siteId: String, bookId: String) {
        Log.w("BookViewModel", "Unhandled borrow status at $stage: status=$apiStatus, shortCode=$shortCode")
        val instance = FirebaseCrashlytics.getInstance()
        instance.setCustomKey("error_type", "borrow_unhandled_status")
        instance.setCustomKey("borrow_stage", stage)
        instance.setCustomKey("borrow_short_code", shortCode)
        instance.setCustomKey("borrow_api_status", apiStatus!!)
        instance.setCustomKey("site_id", siteId)
        instance.setCustomKey("book_id", bookId)
        val app: TaiwanCloudLibraryApplication? = TaiwanCloudLibraryApplication.instance
        // A null anywhere along app, accountState, accountType or its value records the literal
        // unknown.
        instance.setCustomKey("account_type", app?.accountState?.accountType?.value as String? ?: "unknown")
        instance.log("BookViewModel: unhandled borrow status $apiStatus at $stage ($shortCode)")
    }

    // Allows a single relogin-and-retry per reset of the guard when the token was rejected
    fun shouldRetryAfterIncorrectToken(status: Int?, retry: () -> Unit, siteId: String): Boolean {
        // Returns true only for the IncorrectToken status while the guard is unset, and sets the
        // guard in the same step; two rejections in a row give true, then false. The retry lambda
        // is not invoked here, so the caller acts on the result.
        if (TclStatusCode.fromCode(status) == TclStatusCode.IncorrectToken) {
            if (!reloginGuard.handled) {
                reloginGuard.handled = true
                Log.d("BookViewModel", "460 received: siteId=$siteId，清掉 token 後重新登入並重試一次")
                return true
            }
        }
        return false
    }

    /**
     * Prefers the large cover URL and falls back to medium, trimming each and skipping it if
     * blank; a large value of only spaces with medium set returns the trimmed medium. Returns null
     * when no book is loaded, it has no cover object, or both URLs are null or blank.
     */
    fun getCoverImageUrl(): String? {
        val coverImage: TclCoverImageUrl? = this.bookLiveData.value?.coverImageUrl
        if (coverImage != null) {
            val large: String? = coverImage.large
            val medium: String? = coverImage.medium
            if (large != null) {
                val url = large.trim()
                if (url.isNotEmpty()) {
                    return url
                }
            }
            if (medium != null) {
                val url = medium.trim()
                if (url.isNotEmpty()) {
                    return url
                }
            }
        }
        return null
    }

    /**
     * Borrows directly when the stored token is usable, otherwise relogs in with autoRetryBorrow
     * true so the borrow is repeated afterward. Does nothing without an application instance, and
     * calls setBorrowFailedState when the user has no binding for the site. userIdLive must hold a
     * value, as it is asserted non-null.
     */
    fun borrowBook(
        siteId: String,
        bookId: String,
        isAutomatic: Boolean
    ) {
        // Only automatic calls re-arm the relogin guard; a manual call keeps whatever retry state
        // an earlier rejection left.
        if (isAutomatic) {
            this.reloginGuard.handled = false
        }
        val app: TaiwanCloudLibraryApplication? = TaiwanCloudLibraryApplication.instance
        if (app != null) {
            val userId = app.accountState.userIdLive.value!!
            val binding = BindingManager.getInstance().getBinding(userId, siteId)
            if (binding == null) {
                setBorrowFailedState()
                return
            }
            val token = binding.token
            val expiration = binding.expiration
            // The token counts as valid through the expiration second itself: with server time
            // 1000, an expiration of 1000 still borrows and 999 forces a relogin. Server seconds
            // are converted with toInt before the comparison.
            if (token != null && expiration != null && expiration >= TimeSyncService.instance.getServerNowSec().toInt()) {
                val siteAccountId = binding.siteAccountId
                val dao: ChateauxDao = app.chateauxDatabase.chateauxDao()
                // Both helpers receive the binding and the mode value 0; reborrowBook builds the
                // same pair with 1.
                val passwordAction = SitePasswordAction(userId, siteId, this, bookId, binding, 0)
                val rentCallback = RentBookCallback(this, binding, 0)
                // Loading is raised synchronously before requestBorrow is launched in
                // viewModelScope, which is cancelled when the ViewModel is cleared.
                this.loadingLiveData.value = true
                viewModelScope.launch {
                    requestBorrow(this@BookViewModel, token, siteAccountId, siteId, bookId, rentCallback, passwordAction, dao)
                }
                return
            }
            // Token missing or expired: log in again, then borrow
            reloginAndRetry(siteId, bookId, binding.sitePassword, binding.sitePassword != null, null, false, true)
        }
    }

    /**
     * Same flow as borrowBook, except it runs requestReborrow, passes mode 1 to its helpers and,
     * on relogin, passes autoRetryBorrow false.
     */
    fun reborrowBook(
        siteId: String,
        bookId: String,
        isAutomatic: Boolean
    ) {
        if (isAutomatic) {
            this.reloginGuard.handled = false
        }
        val app: TaiwanCloudLibraryApplication? = TaiwanCloudLibraryApplication.instance
        if (app != null) {
            val userId = app.accountState.userIdLive.value!!
            val binding = BindingManager.getInstance().getBinding(userId, siteId)
            if (binding == null) {
                setBorrowFailedState()
                return
            }
            val token = binding.token
            val expiration = binding.expiration
            if (token != null && expiration != null && expiration >= TimeSyncService.instance.getServerNowSec().toInt()) {
                val siteAccountId = binding.siteAccountId
                val dao: ChateauxDao = app.chateauxDatabase.chateauxDao()
                val passwordAction = SitePasswordAction(userId, siteId, this, bookId, binding, 1)
                val rentCallback = RentBookCallback(this, binding, 1)
                this.loadingLiveData.value = true
                viewModelScope.launch {
                    requestReborrow(this@BookViewModel, token, siteAccountId, siteId, bookId, rentCallback, passwordAction, dao)
                }
                return
            }
            // Token missing or expired: log in again, then reborrow
            reloginAndRetry(siteId, bookId, binding.sitePassword, binding.sitePassword != null, null, false, false)
        }
    }

    /**
     * Used whenever no binding can be found for the user and site; the text is set before the flag
     * so observers of borrowFailedLiveData see it.
     */
    fun setBorrowFailedState() {
        this.borrowErrorTitle = "借閱失敗"
        this.borrowErrorMessage = "找不到借閱站台資訊，請重新登入後再試。（錯誤代碼：B-A404）"
        this.borrowFailedLiveData.value = true
    }

    /**
     * Control ends in one of four ways: a credential prompt through reloginLiveData, a delayed
     * input-error message, a reloginSite call, or setBorrowFailedState when the user id or binding
     * is missing.
     */
    fun reloginAndRetry(
        siteId: String,
        bookId: String,
        password: String?,
        hasStoredPassword: Boolean,
        manualUsername: String?,
        forcePrompt: Boolean,
        autoRetryBorrow: Boolean
    ) {
        this.lastReloginError = null
        val app: TaiwanCloudLibraryApplication? = TaiwanCloudLibraryApplication.instance
        val userId = app?.accountState?.userIdLive?.value as String?
        val binding = if (userId != null) BindingManager.getInstance().getBinding(userId, siteId) else null
        if (userId != null && binding != null) {
            Log.d("BookViewModel", "relogin start: siteId=" + siteId + " manual=" + forcePrompt + " hasStoredPassword=" + (binding.sitePassword != null) + " hasLoginAccountId=" + (binding.loginAccountId != null))
            // A null password, which borrowBook passes when none is stored, makes the UI ask for
            // credentials instead of attempting a login.
            if (password == null) {
                this.reloginLiveData.value = true
                return
            }
            var account = manualUsername?.trim()
            // A manual username that is blank after trimming, or an empty password, is rejected.
            // The account check wins, so when both are empty the message asks for the account. The
            // message is posted to the main looper with a 500 ms delay.
            if (account != null && account.isEmpty() || password.isEmpty()) {
                val inputMessage = if (account != null && account.isEmpty()) "請輸入帳號" else "請輸入密碼"
                Handler(Looper.getMainLooper()).postDelayed(ActionRunnable(29, this, inputMessage), 500L)
                return
            }
            // These checks are skipped when forcePrompt is true, so a forced relogin goes straight
            // on to the login call with the supplied credentials.
            if (!forcePrompt) {
                val loginAccountId = binding.loginAccountId
                val siteAccountId = binding.siteAccountId
                if (password.isEmpty()) {
                    this.reloginLiveData.value = true
                    return
                }
                // Without a login account id, a site account id matching the pattern needs user input
                if (loginAccountId == null || loginAccountId.isEmpty()) {
                    val matched = schemePattern.find(siteAccountId)?.value
                    if (matched != null) {
                        this.reloginLiveData.value = true
                        return
                    }
                }
            }
            // Account resolution order: the trimmed manual username, then loginAccountId, then
            // siteAccountId when loginAccountId is null or empty. With manual null, loginAccountId
            // empty and siteAccountId "abc", the login uses "abc".
            if (account == null) {
                account = binding.loginAccountId
                if (account == null || account.isEmpty()) {
                    account = binding.siteAccountId
                }
            }
            this.loadingLiveData.value = true
            val bindingManager = BindingManager.getInstance()
            val reloginCallback = LoginStatusHandler(this, autoRetryBorrow, siteId, bookId, userId, forcePrompt)
            // hasStoredPassword is forwarded unchanged, and the (ok, status) result is routed
            // through InvokeDispatcher with the site id and manager before it reaches
            // LoginStatusHandler.
            bindingManager.reloginSite(siteId, account, password, hasStoredPassword, true, null, callback = { ok, status -> InvokeDispatcher(reloginCallback, siteId, bindingManager).invoke(ok, status) })
            return
        }
        // Reached when the app instance, the user id or the binding is missing.
        setBorrowFailedState()
    }

    /**
     * Lookups for a site that need no ViewModel instance.
     */
    companion object {
        /**
         * Returns null when there is no app instance or user id; otherwise it returns whatever
         * BindingManager holds for that user and site.
         */
        fun findBinding(siteId: String): Binding? {
            val userId = TaiwanCloudLibraryApplication.instance?.accountState?.userIdLive?.value as String?
            if (userId != null) {
                return BindingManager.getInstance().getBinding(userId, siteId)
            }
            return null
        }

        /**
         * Reads the site's stored record from the local database and parses its profile. A missing
         * record or any exception while parsing or reading signIn yields null, so callers cannot
         * tell a missing profile from a malformed one.
         */
        fun findSignInProfile(siteId: String): TclChateauxSignIn? {
            val chateaux = TaiwanCloudLibraryApplication.instance?.chateauxDatabase?.chateauxDao()?.get(siteId)
            if (chateaux != null) {
                try {
                    return ChateauxProfiles.parseProfile(chateaux.profile).signIn
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }
    }
}
