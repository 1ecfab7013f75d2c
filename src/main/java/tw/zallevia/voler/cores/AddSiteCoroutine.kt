/*
 * Registers a library site account for the signed-in user. It builds signed request values, calls
 * the add-binding API, stores the result in the local bindings table and reports back through the
 * completion callback. On success, the local row for the account and site is updated if it exists
 * or inserted otherwise, and completion goes through addSiteSucceeded. An unsuccessful response
 * goes to addSiteFailed. HTTP errors go to handleAddSiteHttpException, and any other exception is
 * logged to Crashlytics and reported as ServerError.
 */
package tw.zallevia.voler.cores

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.binding.BindingDao
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Every path ends by handing completion to one of the BindingManager handlers or by invoking it
 * directly.
 */
internal suspend fun BindingManager.addSiteCoroutine(
    siteAccountId: String,
    siteId: String,
    sitePassword: String,
    silent: Boolean,
    captcha: String,
    captchaId: String,
    application: TaiwanCloudLibraryApplication,
    dao: BindingDao,
    keepPassword: Boolean,
    completion: ((success: Boolean, code: TclStatusCode) -> Unit)
) {
    // Secret.
    val (timestamp, accountId, model, deviceId, secret) =
        Security.secret("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/$siteAccountId$siteId$sitePassword")

    // Call API.
    try {
        withContext(Dispatchers.Main) {
            // The library account, device, model, timestamp and token come from the destructured
            // secret values, while the site credentials are sent as given.
            val addResponse = TclProtocolApi.retrofitService.addBinding(
                libraryAccountId = accountId,
                deviceId = deviceId,
                model = model,
                ts = timestamp,
                token = secret,
                siteId = siteId,
                siteAccountId = siteAccountId,
                sitePassword = sitePassword,
                silent = silent,
                captcha = captcha,
                captchaId = captchaId
            )

            // API success.
            if (addResponse.success) {
                val chateau = application.chateauxDatabase.chateauxDao().get(siteId = siteId)
                // The lookup is keyed by library account and site, so adding the same site again
                // refreshes the existing row instead of inserting a second one.
                val binding = dao.getBySite(libraryAccountId = accountId, siteId = siteId)
                if (binding != null) {
                    // When keepPassword is false, the stored password is set to null even if an
                    // earlier add kept one.
                    binding.sitePassword = if (keepPassword) sitePassword else null
                    binding.expiration = addResponse.payload?.expiration
                    binding.token = addResponse.payload?.token
                    dao.update(binding = binding)
                } else {
                    // A site missing from the chateaux table still gets a binding, with an empty
                    // key and the fallback display order 999.
                    val chateauKey = chateau?.name ?: ""
                    val chateauPassword: String? = if (keepPassword) sitePassword else null
                    val expiration = addResponse.payload?.expiration
                    val token = addResponse.payload?.token

                    val binding = Binding(
                        libraryAccountId = accountId,
                        chateauId = siteId,
                        chateauKey = chateauKey,
                        chateauLibraryAccountId = siteAccountId,
                        chateauPassword = chateauPassword,
                        token = token,
                        expiration = expiration,
                        chateauDisplayOrder = chateau?.order ?: 999,
                        ts = timestamp.toInt()
                    )
                    dao.add(binding = binding)
                }

                withContext(Dispatchers.Main) {
                    addSiteSucceeded(completion, isBinding = false)
                }
            }
            // Add binding failed.
            else {
                withContext(Dispatchers.Main) {
                    addSiteFailed(completion, response = addResponse)
                }
            }
        }
    }
    // Exception.
    catch (ex: HttpException) {
        withContext(Dispatchers.Main) {
            handleAddSiteHttpException(ex = ex, siteId = siteId, siteAccountId = siteAccountId, completion = completion)
        }
    }
    catch (ex: Exception) {
        // Any other failure is logged with the site identifiers as Crashlytics keys and reported
        // as ServerError. This includes database errors from the lookups and writes above.
        withContext(Dispatchers.Main) {
            Log.d("EX", ex.message.toString())
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("error_type", "binding_add_site_exception")
            crashlytics.setCustomKey("site_id", siteId)
            crashlytics.setCustomKey("site_account_id", siteAccountId)
            crashlytics.log("BindingManager.addSite() exception: ${ex.message}")
            crashlytics.recordException(ex)
            completion.invoke(false, TclStatusCode.ServerError)
        }
    }
}
