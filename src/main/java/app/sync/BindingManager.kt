package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.preference.PreferenceManager
import app.announcement.AccountInputMode
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclBindingPayloadItem
import tw.zallevia.voler.protocols.TclSiteCredentialPayloadItem

//  BindingManager.kt
//  單例：負責 Binding 寫入、登入、狀態檢查。

class BindingManager {

    /** Returns whether [accountId] is still the signed-in account; logs the discarded [path] response otherwise. */
    fun isCurrentAccount(accountId: String, path: String): Boolean {
        // A null current account never matches, so every response counts as stale until an account
        // is signed in.
        val current = TaiwanCloudLibraryApplication.instance?.accountState?.userIdLive?.value
        // An empty id is rejected outright, so it can never pass as current even when the current
        // id is also empty.
        val ok = accountId.isNotEmpty() && accountId == current
        if (!ok) FirebaseCrashlytics.getInstance()
            .log("BindingManager: discarded $path response, account changed while in flight")
        return ok
    }

    /**
     * Replaces the local bindings with the server payload: rows whose site is no longer
     * listed are deleted, the rest are inserted or updated. A cached token and expiration
     * are kept only while the site account id is unchanged.
     */
    fun syncBindings(accountId: String, payload: List<TclBindingPayloadItem>, database: BindingRepository, dao: ChateauxDao) {
        // An empty payload deletes every local binding for the account.
        val payloadSiteIds = payload.map { it.siteId }.toSet()
        database.get(accountId)
            .filter { it.siteId !in payloadSiteIds }
            .forEach { database.delete(it) }

        // Synced seconds are truncated to Int to fit the row's lastModifyTime.
        val now = TimeSyncService.getDatabaseHolder().getSyncedTimeSec().toInt()
        for (item in payload) {
            // The lookup uses the item's own account id rather than the accountId parameter.
            val existing = database.getBySite(item.accountId, item.siteId)

            val siteName = item.siteName
            val item2 = item.siteAccountId
            val chateaux = dao.get(item.siteId)
            // A site without a chateaux row sorts with order 100.
            val order = chateaux?.order ?: 100

            val record = if (existing == null) {
                // New rows start with no saved password, token or expiration.
                Binding(item.accountId, item.siteId, siteName, item2, null, null, null, order, now)
            } else {
                // Server-vs-local siteAccountId compare, ignoring case and surrounding blanks.
                val same = existing.siteAccountId.trim().lowercase() ==
                    item2.trim().lowercase()
                // Fields not named here, such as the saved password and saved account, carry over
                // unchanged.
                existing.copy(
                    siteName = siteName, siteAccountId = item2,
                    token = if (same) existing.token else null,
                    expiration = if (same) existing.expiration else null,
                    order = order, syncTimestamp = now
                )
            }
            database.upsert(record)
        }
    }

    /** Stores the credential returned by a site login as the account's binding for [siteId]. */
    fun addBindingFromCredential(
        accountId: String,
        credential: TclSiteCredentialPayloadItem,
        siteId: String,
        loginAccount: String?,
        pwd: String?,
        remember: Boolean,
    ) {
        addBinding(
            accountId = accountId,
            siteId = siteId,
            serverSiteAccountId = credential.siteAccountId,
            token = credential.token,
            expiration = credential.expiration,
            lastUsedTime = credential.issuedAt,
            loginAccount = loginAccount,
            pwd = pwd,
            remember = remember,
        )
    }

    /**
     * Logs in to [siteId] in the background with the site account [accountId] (add-binding, as a
     * relogin when [postUpdateEvent] is set; [captcha] is the captcha answer, [captchaId] its token).
     * Reports NetworkUnavailable when no cellular, Wi-Fi or Ethernet network is active, and
     * Unauthorized when the application is gone.
     */
    fun reloginSite(
        siteId: String,
        accountId: String?,
        sitePassword: String,
        remember: Boolean,
        postUpdateEvent: Boolean,
        loginMode: AccountInputMode? = null,
        captcha: String? = null,
        captchaId: String? = null,
        callback: (Boolean, TclStatusCode) -> Unit,
    ) {
        val context = TaiwanCloudLibraryApplication.instance
        if (context != null) {
            // Only cellular, Wi-Fi or Ethernet counts as online; any other transport, or no active
            // network, reports NetworkUnavailable.
            val cm = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            if (caps != null &&
                (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                // The instance is read again here; if it is gone by now, the result is
                // Unauthorized rather than NetworkUnavailable.
                if (TaiwanCloudLibraryApplication.instance != null) {
                    // GlobalScope ties the login to no screen, so leaving a screen does not cancel
                    // it.
                    GlobalScope.launch {
                        SiteLoginTask(
                            accountId, siteId, sitePassword, loginMode, postUpdateEvent,
                            captcha, captchaId, this@BindingManager, remember, callback
                        ).run()
                    }
                    // Returning here keeps the callback below from firing as well.
                    return
                }
                callback(false, TclStatusCode.Unauthorized)
                return
            }
        }
        // This is also reached when the application instance is null.
        callback(false, TclStatusCode.NetworkUnavailable)
    }

    fun refreshBindings(callback: (Boolean) -> Unit) {
        val app = TaiwanCloudLibraryApplication.instance
        // With no application, the callback fires synchronously and no task starts.
        if (app == null) { callback(false); return }
        val dao = app.chateauxDatabase.chateauxDao()
        val database = app.bindingRepository
        val request = RequestSigner.signRequest("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/")
        GlobalScope.launch {
            RefreshBindingsTask(
                request.secret, request.model, request.accountId, request.timestamp, request.deviceId,
                this@BindingManager, callback, database, dao
            ).run()
        }
    }

    /**
     * Inserts or replaces the binding row. The login account and password are saved only
     * when [remember] is set and [pwd] is not empty; a blank login account is not saved.
     */
    private fun addBinding(accountId: String, siteId: String, serverSiteAccountId: String, token: String, expiration: Int, lastUsedTime: Long?, loginAccount: String?, pwd: String?, remember: Boolean) {
        val context = TaiwanCloudLibraryApplication.instance ?: return
        val bindDb = context.bindingRepository
        val chateaux = context.chateauxDatabase.chateauxDao().get(siteId)
        val existing = bindDb.getBySite(accountId, siteId)
        // One timestamp serves both lastModifyTime (as Int) and the default lastUsedTime (as
        // Long).
        val now = TimeSyncService.getDatabaseHolder().getSyncedTimeSec()
        var currentName = chateaux?.name ?: ""
        // Initial order from chateaux (if known), else a safe default.
        val chateauxOrder = chateaux?.order ?: 999

        var storedPwd: String? = null
        var storedAccount: String? = null
        // An empty or null password clears both saved fields, even when remember is set.
        if (remember && pwd != null && pwd.isNotEmpty()) {
            val trimmed = loginAccount?.trim()
            storedAccount = if (trimmed != null && trimmed.isNotEmpty()) trimmed else null
            storedPwd = pwd
        }
        val existingName = existing?.siteName
        // A name already stored on the row wins over the chateaux name.
        if (existingName != null) currentName = existingName
        val order = existing?.order ?: chateauxOrder
        // The upsert replaces the whole row, so earlier saved credentials are dropped unless saved
        // again here.
        bindDb.upsert(Binding(
            accountId,
            siteId,
            currentName,
            serverSiteAccountId,
            storedPwd,
            token,
            expiration,
            order,
            now.toInt(),
            storedAccount,
            lastUsedTime ?: now,
        ))
    }

    /** Clears the token, expiration and saved login details of the binding. */
    fun resetBinding(accountId: String, siteId: String) {
        val database = TaiwanCloudLibraryApplication.instance?.bindingRepository
        // When there is no row, nothing is written.
        val existing = database?.getBySite(accountId, siteId) ?: return
        database.update(existing.copy(
            sitePassword = null, token = null, expiration = null, loginAccountId = null,
        ))
    }

    /** Clears only the token and expiration of the binding. */
    fun resetBindingForSite(accountId: String?, siteId: String) {
        val database = TaiwanCloudLibraryApplication.instance?.bindingRepository
        val existing = database?.getBySite(accountId ?: return, siteId) ?: return
        // The saved account and password stay, so a later relogin can reuse them.
        database.update(existing.copy(
            token = null, expiration = null,
        ))
    }

    fun getBindingCount(): Int {
        val app = TaiwanCloudLibraryApplication.instance ?: return 0
        val accountId = app.accountState.userIdLive.value
        // A missing account is logged as a non-fatal breadcrumb and counts as zero bindings.
        if (accountId == null) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("error_type", "binding_manager_null_account_id")
                log("BindingManager.getBindingCount() called with null account ID")
            }
            return 0
        }
        return app.bindingRepository.get(accountId).size
    }

    fun getBinding(accountId: String?, siteId: String): Binding? =
        accountId?.let { TaiwanCloudLibraryApplication.instance?.bindingRepository?.getBySite(it, siteId) }

    /**
     * Returns the stored last site id while it is still bound; otherwise falls back to the
     * first bound site and stores that.
     */
    fun getLastSiteId(): String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(TaiwanCloudLibraryApplication.applicationContext())
        val lastSiteId = preferences.getString("last_site_id", null)
        val app = TaiwanCloudLibraryApplication.instance
        if (app != null) {
            val accountId = app.accountState.userIdLive.value
            if (accountId != null) {
                val siteIds = app.bindingRepository.get(accountId).map { it.siteId }
                // The stored id is kept when it is still bound or when nothing is bound (it may be
                // null then). Otherwise the first bound site is used: bound [a, b] with stored c
                // gives a.
                val siteId = if (siteIds.isEmpty() || lastSiteId != null && siteIds.contains(lastSiteId)) {
                    lastSiteId
                } else {
                    siteIds.first()
                }
                // Preferences are written only when the chosen id differs, which avoids needless
                // writes.
                if (siteId != null && siteId != lastSiteId) {
                    preferences.edit().putString("last_site_id", siteId).apply()
                }
                return siteId
            }
        }
        // With no application or account, the stored id is returned without checking it.
        return lastSiteId
    }

    fun reportReloginFailure(siteId: String, status: TclStatusCode) {
        // Every status other than SessionRevoked is reported as an account mismatch.
        val sessionRevoked = status == TclStatusCode.SessionRevoked
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("error_type",
                if (sessionRevoked) "binding_relogin_session_revoked"
                else "binding_relogin_account_mismatch")
            setCustomKey("site_id", siteId)
            setCustomKey("status", status.code)
            // The exception is recorded as non-fatal and never thrown.
            recordException(IllegalStateException("add-binding(relogin) ${if (sessionRevoked) "sessionRevoked" else "accountMismatch"} siteId=$siteId"))
        }
    }

    companion object {
        @Volatile var instance: BindingManager? = null

        /** The shared manager, created on first use. */
        @JvmName("obtainInstance")
        fun getInstance(): BindingManager = ManagerProvider.bindingManager

        /** Makes sure the shared manager exists before bindings are counted or read. */
        fun ensureLoaded() {
            getInstance()
        }

        /** Bindings of the signed-in account. */
        fun getBindingCount(): Int = getInstance().getBindingCount()

        fun bindingCount(): Int = getInstance().getBindingCount()

        /** The site last used, as the shared manager reads it. */
        fun getLastSiteId(): String? = getInstance().getLastSiteId()
    }
}
