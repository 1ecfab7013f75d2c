/*
 * Signs a user into a library site through the remote API and reports the outcome through a
 * callback of success flag, status code, account id and site account id. `login` checks the
 * network and the application instance first and answers at once if either is missing. Otherwise
 * it starts a coroutine that calls the API and, on success, saves a Binding row holding the token
 * and expiration. HTTP errors go to `handleHttpException`, which maps the response code, and for
 * 400 the JSON error body, to a TclStatusCode.
 */
package tw.zallevia.voler.viewModels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclLibrarySignInApiResponse
import tw.zallevia.voler.protocols.TclProtocolApi

class SignInWithLibraryViewModel(application: Application) : AndroidViewModel(application) {

    fun login(
        siteId: String,
        siteAccountId: String,
        sitePassword: String,
        keepPassword: Boolean,
        silent: Boolean = false,
        captcha: String? = null,
        captchaId: String? = null,
        completion: (Boolean, TclStatusCode, String?, String) -> Unit
    ) {
        // Both early exits call the completion before `login` returns, so the caller may get its
        // callback synchronously.
        if (!Utility.isNetworkAvailable()) {
            completion(false, TclStatusCode.NetworkUnavailable, null, "")
            return
        }

        val app = TaiwanCloudLibraryApplication.instance ?: run {
            completion(false, TclStatusCode.Unauthorized, null, "")
            return
        }

        val bindingDao = app.chateauxDatabase.bindingDao()

        // In the coroutine, the completion is always invoked inside a Main-dispatcher context.
        GlobalScope.launch {
            try {
                withContext(Dispatchers.Main) {
                    val res: TclLibrarySignInApiResponse =
                        TclProtocolApi.retrofitService.signInLibrary(
                            siteId,
                            siteAccountId,
                            sitePassword,
                            silent,
                            captcha,
                            captchaId
                        )

                    if (res.success) {
                        // A site missing from the local database still gets a binding, with an
                        // empty site name.
                        val site = app.chateauxDatabase.chateauxDao().get(siteId)
                        val accountId = res.payload!!.accountId
                        // The password is stored only when keepPassword is set; the last field is
                        // the current time in whole seconds, e.g. 1234567 ms gives 1234.
                        bindingDao.add(
                            Binding(
                                accountId,
                                siteId,
                                site?.name ?: "",
                                siteAccountId,
                                if (keepPassword) sitePassword else null,
                                res.payload!!.token,
                                res.payload!!.expiration,
                                0,
                                (System.currentTimeMillis() / 1000).toInt()
                            )
                        )
                        completion(true, TclStatusCode.NoIssue, res.payload!!.accountId, siteAccountId)
                    } else {
                        // A null error is passed to fromCode as a null status.
                        val code = TclStatusCode.fromCode(res.error?.status)
                        completion(false, code, null, "")
                    }
                }
            } catch (ex: HttpException) {
                // This catch comes before the generic one because HttpException is itself an
                // Exception; reversed, every HTTP error would be reported as ServerError.
                withContext(Dispatchers.Main) {
                    handleHttpException(ex, completion)
                }
            } catch (ex: Exception) {
                // Any other failure, including a failed database write, is reported as
                // ServerError.
                withContext(Dispatchers.Main) {
                    Log.d("EX", ex.message.toString())
                    completion(false, TclStatusCode.ServerError, null, "")
                }
            }
        }
    }

    private fun handleHttpException(
        ex: HttpException,
        completion: (Boolean, TclStatusCode, String?, String) -> Unit
    ) {
        // A 400 may carry a status in its body, 429 maps to RateLimit, and every other code maps
        // to ServerError.
        when (ex.code()) {
            400 -> {
                try {
                    // The error body stream can be read only once, so it is read into a string
                    // before parsing.
                    val errorBody = ex.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        val moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(TclLibrarySignInApiResponse::class.java)
                        val res = adapter.fromJson(errorBody)
                        // A null body, an unparseable body or a failed read falls through to the
                        // ServerError result below.
                        if (res != null) {
                            val code = TclStatusCode.fromCode(res.error?.status)
                            completion(false, code, null, "")
                            return
                        }
                    }
                } catch (jsonEx: Exception) {
                    Log.w("SignInWithLibraryVM", "Failed to parse error body: ${jsonEx.message}")
                }
                Log.d("EX", "HTTP 400: ${ex.message()}")
                completion(false, TclStatusCode.ServerError, null, "")
            }
            429 -> {
                Log.d("EX", "HTTP 429 Rate Limit: ${ex.message()}")
                completion(false, TclStatusCode.RateLimit, null, "")
            }
            else -> {
                Log.d("EX", "HTTP ${ex.code()}: ${ex.message()}")
                completion(false, TclStatusCode.ServerError, null, "")
            }
        }
    }
}
