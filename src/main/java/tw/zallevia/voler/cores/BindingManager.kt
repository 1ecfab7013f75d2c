/*
 * Manages the signed-in user's bindings to library sites. It fetches the binding list from the
 * remote API into two local DAOs, counts the stored bindings, and adds new bindings in four ways:
 * by site id, by domain, by migrating an official account, or from a scanned QR-code URL. Each
 * network operation is launched on GlobalScope and reports through a completion callback that runs
 * on the main dispatcher once the coroutine finishes. Checks that fail before launching call the
 * callback directly on the caller's thread. The add paths turn server errors into TclStatusCode
 * values, and their HTTP failures go to a private handler that reads 400 error bodies, reports 429
 * as rate limiting and records other codes to Crashlytics. Callers reach the single instance
 * through getInstance.
 */
package tw.zallevia.voler.cores

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.models.BindingPointInfoModel
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclSiteCredentialResponse

class BindingManager private constructor() {

    companion object {
        @Volatile
        private var sharedInstance: BindingManager? = null

        fun getInstance(): BindingManager {
            // Double-checked locking: the first read skips locking once the instance exists. The
            // second read inside synchronized stops two threads that both saw null from each
            // creating an instance. @Volatile on the field makes the published instance visible to
            // other threads.
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: BindingManager().also { sharedInstance = it }
            }
        }
    }

    /**
     * Refresh remote source.
     */
    fun refresh(completion: ((Boolean) -> Unit)?) {
        // Without the application there is no database to update, so the refresh reports false at
        // once, on the caller's thread.
        val application = TaiwanCloudLibraryApplication.instance
        if (application == null) {
            completion?.invoke(false)
            return
        }

        val chateauxDao = application.chateauxDatabase.chateauxDao()
        val bindingDao = application.chateauxDatabase.bindingDao()
        // The five request values come from Security.secret by position, so they must reach the
        // API call in this same order; accountId is also the key the fetched bindings are stored
        // under.
        val (timestamp, salt, model, accountId, deviceId) =
            Security.secret("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/")

        GlobalScope.launch {
            // Any exception, whether from the request or from either DAO update, becomes false; if
            // the binding update throws, the chateaux update is skipped.
            val succeeded = try {
                val response = TclApi.service.getBindings(timestamp, salt, model, accountId, deviceId)
                bindingDao.update(accountId, response.sites)
                chateauxDao.update(response.sites)
                true
            } catch (e: Exception) {
                false
            }
            // The callback runs on the main dispatcher whatever the outcome.
            withContext(Dispatchers.Main) {
                completion?.invoke(succeeded)
            }
        }
    }

    /**
     * Refresh remote source and update point information.
     */
    fun refreshWithPointInfo(completion: ((List<BindingPointInfoModel>) -> Unit)?) {
        // Starts empty so that a missing application and a failed refresh both report an empty
        // list rather than null.
        var list: List<BindingPointInfoModel> = emptyList()

        val application = TaiwanCloudLibraryApplication.instance
        if (application == null) {
            completion?.invoke(list)
            return
        }

        val chateauxDao = application.chateauxDatabase.chateauxDao()
        val bindingDao = application.chateauxDatabase.bindingDao()
        val (timestamp, salt, model, accountId, deviceId) =
            Security.secret("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/")

        GlobalScope.launch {
            try {
                val response = TclApi.service.getBindingsWithPointInfo(timestamp, salt, model, accountId, deviceId)
                bindingDao.update(accountId, response.sites)
                chateauxDao.update(response.sites)
                // Assigned only after both DAO updates succeed, so a failure in the request or in
                // either update leaves the list empty.
                list = response.points
            } catch (e: Exception) {
                // The empty list is reported when refreshing fails.
            }
            withContext(Dispatchers.Main) {
                completion?.invoke(list)
            }
        }
    }

    /**
     * Get binding count.
     */
    fun getBindingCount(): Int {
        // Runs the DAO query on the calling thread and returns the number of bindings stored for
        // the current user id; with no application it returns 0.
        val application = TaiwanCloudLibraryApplication.instance ?: return 0

        return application.accountState.userIdLive.value?.let {
            application.chateauxDatabase.bindingDao().get(it).size
        } ?: run {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "binding_manager_null_account_id")
            crashlytics.log("BindingManager.getBindingCount() called with null account ID")
            0
        }
    }

    /**
     * Get current site identifier.
     */
    fun getCurrentSiteId(): String? = 
        Utility.sharedPreferences.getString("last_site_id", null)

    /**
     * Add site.
     */
    fun addSite(
        siteId: String,
        siteAccountId: String,
        sitePassword: String,
        keepPassword: Boolean,
        silent: Boolean = false,
        captcha: String? = null,
        captchaId: String? = null,
        completion: (Boolean, TclStatusCode) -> Unit
    ) {
        // The network check comes first, so offline callers get NetworkUnavailable before the
        // application is checked; a missing application is then reported as Unauthorized.
        if (!Utility.isNetworkAvailable()) {
            completion(false, TclStatusCode.NetworkUnavailable)
            return
        }

        val application = TaiwanCloudLibraryApplication.instance
        if (application == null) {
            completion(false, TclStatusCode.Unauthorized)
            return
        }

        val bindingDao = application.chateauxDatabase.bindingDao()
        GlobalScope.launch {
            try {
                val result: TclSiteCredentialResponse = TclApi.service.addSite(
                    siteId, siteAccountId, sitePassword, silent, captcha, captchaId
                )

                // A response with no error object counts as success.
                if (result.error == null) {
                    // The binding is stored locally only when a user id is known; with a null id
                    // nothing is inserted but success is still reported. When keepPassword is
                    // false the stored password is null.
                    application.accountState.userIdLive.value?.let { accountId ->
                        bindingDao.insert(
                            accountId, siteId, siteAccountId, if (keepPassword) sitePassword else null
                        )
                    }
                    withContext(Dispatchers.Main) {
                        completion(true, TclStatusCode.NoIssue)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // fromCode maps the server's error status, possibly null, to a
                        // TclStatusCode.
                        completion(false, TclStatusCode.fromCode(result.error?.status))
                    }
                }
            } catch (e: HttpException) {
                // HTTP error responses are passed to the handler on the main dispatcher, which
                // derives the status from the HTTP code.
                withContext(Dispatchers.Main) {
                    handleAddSiteHttpException(e, siteId, siteAccountId, completion)
                }
            } catch (e: IOException) {
                // Transport failures such as timeouts are reported as ServerError.
                withContext(Dispatchers.Main) {
                    completion(false, TclStatusCode.ServerError)
                }
            }
        }
    }

    /**
     * Handle HTTP error for addSite
     */
    private fun handleAddSiteHttpException(
        exception: retrofit2.HttpException,
        id: String,
        account: String,
        completion: (Boolean, TclStatusCode) -> Unit
    ) {
        // Example: a 429 yields RateLimit without reading the body. A 400 whose body parses yields
        // that body's error status. A 503 is logged to Crashlytics with the site and account ids
        // and yields ServerError.
        when (exception.code()) {
            400 -> {
                try {
                    // The error body can be read only once, so it is taken as a string here before
                    // parsing.
                    val errorBody = exception.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        val gson = Gson()
                        val siteCredentialResponse =
                            gson.fromJson(errorBody, TclSiteCredentialResponse::class.java)
                        // Gson returns null for an empty body; a parsed body without an error
                        // object still reaches fromCode with a null status.
                        if (siteCredentialResponse != null) {
                            val statusCode =
                                TclStatusCode.fromCode(siteCredentialResponse.error?.status)
                            completion(false, statusCode)
                            // Returning here skips the ServerError fallback below.
                            return
                        }
                    }
                } catch (e: Exception) {
                    // Parse failures are only logged; control falls through to the ServerError
                    // fallback.
                    android.util.Log.w("BindingManager", "Failed to parse error body: ${e.message}")
                }

                android.util.Log.d("EX", "HTTP 400: ${exception.message()}")
                // Reached when the body is missing, empty or unparseable.
                completion(false, TclStatusCode.ServerError)
            }

            429 -> {
                android.util.Log.d("EX", "HTTP 429 Rate Limit: ${exception.message()}")
                completion(false, TclStatusCode.RateLimit)
            }

            else -> {
                android.util.Log.d("EX", "HTTP ${exception.code()}: ${exception.message()}")
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("error_type", "binding_add_site_http_exception")
                crashlytics.setCustomKey("site_id", id)
                crashlytics.setCustomKey("site_account_id", account)
                crashlytics.setCustomKey("http_code", exception.code())
                crashlytics.log("BindingManager.addSite() HTTP exception: ${exception.code()} - ${exception.message()}")
                completion(false, TclStatusCode.ServerError)
            }
        }
    }

    /**
     * Add site by particular domain.
     */
    fun addSiteByDomain(
        domain: String,
        siteAccountId: String,
        sitePassword: String,
        keepPassword: Boolean,
        silent: Boolean = false,
        captcha: String? = null,
        captchaId: String? = null,
        completion: (Boolean, TclStatusCode) -> Unit
    ) {
        // The flow matches addSite, except that the server receives a domain instead of a site id
        // and the local row is written through insertByDomain.
        if (!Utility.isNetworkAvailable()) {
            completion(false, TclStatusCode.NetworkUnavailable)
            return
        }

        val application = TaiwanCloudLibraryApplication.instance
        if (application == null) {
            completion(false, TclStatusCode.Unauthorized)
            return
        }

        val bindingDao = application.chateauxDatabase.bindingDao()
        GlobalScope.launch {
            try {
                val result: TclSiteCredentialResponse = TclApi.service.addSiteByDomain(
                    domain, siteAccountId, sitePassword, silent, captcha, captchaId
                )

                if (result.error == null) {
                    // As in addSite, a null user id skips the insert but still reports success.
                    application.accountState.userIdLive.value?.let { accountId ->
                        bindingDao.insertByDomain(
                            accountId, domain, siteAccountId, if (keepPassword) sitePassword else null
                        )
                    }
                    withContext(Dispatchers.Main) {
                        completion(true, TclStatusCode.NoIssue)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        completion(false, TclStatusCode.fromCode(result.error?.status))
                    }
                }
            } catch (e: HttpException) {
                withContext(Dispatchers.Main) {
                    // The domain is passed on so the handler can record it for codes other than
                    // 400 and 429.
                    handleAddSiteByDomainHttpException(e, domain, siteAccountId, completion)
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    completion(false, TclStatusCode.ServerError)
                }
            }
        }
    }

    /**
     * Handle HTTP error for addSiteByDomain
     */
    private fun handleAddSiteByDomainHttpException(
        exception: retrofit2.HttpException,
        domain: String,
        account: String,
        completion: (Boolean, TclStatusCode) -> Unit
    ) {
        // The handling matches handleAddSiteHttpException; only the Crashlytics keys differ, with
        // the domain recorded in place of the site id.
        when (exception.code()) {
            400 -> {
                try {
                    val errorBody = exception.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        val gson = Gson()
                        val siteCredentialResponse =
                            gson.fromJson(errorBody, TclSiteCredentialResponse::class.java)
                        if (siteCredentialResponse != null) {
                            val statusCode =
                                TclStatusCode.fromCode(siteCredentialResponse.error?.status)
                            completion(false, statusCode)
                            return
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.w("BindingManager", "Failed to parse error body: ${e.message}")
                }

                android.util.Log.d("EX", "HTTP 400: ${exception.message()}")
                completion(false, TclStatusCode.ServerError)
            }

            429 -> {
                android.util.Log.d("EX", "HTTP 429 Rate Limit: ${exception.message()}")
                completion(false, TclStatusCode.RateLimit)
            }

            else -> {
                android.util.Log.d("EX", "HTTP ${exception.code()}: ${exception.message()}")
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("error_type", "binding_add_site_by_domain_http_exception")
                crashlytics.setCustomKey("domain", domain)
                crashlytics.setCustomKey("site_account_id", account)
                crashlytics.setCustomKey("http_code", exception.code())
                crashlytics.log("BindingManager.addSiteByDomain() HTTP exception: ${exception.code()} - ${exception.message()}")
                completion(false, TclStatusCode.ServerError)
            }
        }
    }

    /**
     * Official account migrates to current one.
     */
    fun importFromOfficial(
        officialAccountId: String,
        officialPassword: String,
        completion: (Boolean, TclStatusCode) -> Unit
    ) {
        if (!Utility.isNetworkAvailable()) {
            completion(false, TclStatusCode.NetworkUnavailable)
            return
        }

        // No application check is made and nothing is written locally; only the server's verdict
        // is reported.
        GlobalScope.launch {
            try {
                val result: TclSiteCredentialResponse =
                    TclApi.service.importFromOfficial(officialAccountId, officialPassword)
                // A non-null error object means the server refused the migration, and its status
                // becomes the reported code.
                val error = result.error
                withContext(Dispatchers.Main) {
                    if (error == null) {
                        completion(true, TclStatusCode.NoIssue)
                    } else {
                        completion(false, TclStatusCode.fromCode(error.status))
                    }
                }
            } catch (e: Exception) {
                // Every exception, HTTP or otherwise, becomes ServerError, so 400 and 429
                // responses are not told apart here, unlike in the add paths.
                withContext(Dispatchers.Main) {
                    completion(false, TclStatusCode.ServerError)
                }
            }
        }
    }

    /**
     * Instantaneously add site by QR-code.
     */
    fun instant(
        doc: String,
        completion: (Boolean, TclStatusCode) -> Unit
    ) {
        if (!Utility.isNetworkAvailable()) {
            completion(false, TclStatusCode.NetworkUnavailable)
            return
        }

        // Text that is not a URL, such as plain text from a QR code, is recorded to Crashlytics
        // together with the scanned text and reported as InstantNotSupported.
        val url = try {
            URL(doc)
        } catch (e: Exception) {
            // Handle invalid URL format
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "binding_instant_invalid_url")
            crashlytics.setCustomKey("scanned_text", doc)
            crashlytics.log("BindingManager.instant() received invalid URL format: $doc")
            crashlytics.recordException(e)

            android.util.Log.e("BindingManager", "Invalid URL format in instant(): $doc", e)
            completion(false, TclStatusCode.InstantNotSupported)
            return
        }

        // Only this one host and path are accepted. Any other URL, and any accepted URL that lacks
        // site, host, id or ticket or whose instant value is not exactly "1", gets
        // InstantNotSupported synchronously, without a request.
        if (url.host == "qr.library.example" && url.path == "/codeQR/instant.html") {
            // Parameters are looked up one at a time through findParameterValue. Example: a
            // matching URL with instant=0 stops at the else branch below, and one with instant=1
            // but no ticket stops at the innermost run block.
            url.findParameterValue("site")?.let { site ->
                url.findParameterValue("instant")?.let { instant ->
                    if (instant == "1") {
                        url.findParameterValue("host")?.let { host ->
                            url.findParameterValue("id")?.let { id ->
                                url.findParameterValue("ticket")?.let { ticket ->
                                    GlobalScope.launch {
                                        // The request is made only when all five checks pass, with
                                        // host, site, id and ticket passed in that order.
                                        try {
                                            val result: TclSiteCredentialResponse =
                                                TclApi.service.instant(host, site, id, ticket)
                                            val error = result.error
                                            withContext(Dispatchers.Main) {
                                                if (error == null) {
                                                    completion(true, TclStatusCode.NoIssue)
                                                } else {
                                                    completion(false, TclStatusCode.fromCode(error.status))
                                                }
                                            }
                                        } catch (e: Exception) {
                                            withContext(Dispatchers.Main) {
                                                // Any failure of the request becomes ServerError.
                                                completion(false, TclStatusCode.ServerError)
                                            }
                                        }
                                    }
                                } ?: run {
                                    completion(false, TclStatusCode.InstantNotSupported)
                                }
                            } ?: run {
                                completion(false, TclStatusCode.InstantNotSupported)
                            }
                        } ?: run {
                            completion(false, TclStatusCode.InstantNotSupported)
                        }
                    } else {
                        completion(false, TclStatusCode.InstantNotSupported)
                    }
                } ?: run {
                    completion(false, TclStatusCode.InstantNotSupported)
                }
            } ?: run {
                completion(false, TclStatusCode.InstantNotSupported)
            }
        } else {
            // A URL with any other host or path gets InstantNotSupported without any parameter
            // being read.
            completion(false, TclStatusCode.InstantNotSupported)
        }
    }
}
