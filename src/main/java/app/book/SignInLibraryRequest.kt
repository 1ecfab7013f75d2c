/*
 * Signs a user into a library site through the remote protocol service and reports the outcome
 * through the callback. On success it records the returned credential with BindingManager, saving
 * the login name and password according to rememberAccount, then reports the account id. On
 * failure it reports a status derived from the error. Exceptions from the service call are not
 * caught here.
 */
package app.book

import app.announcement.UrlUtils
import app.sync.BindingManager
import app.ui.SignInResultCallback
import tw.zallevia.voler.protocols.TclSiteCredentialPayloadItem
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclProtocolService

suspend fun signInLibrary(
  libraryId: String,
  userName: String,
  password: String,
  token: String?,
  customText: String?,
  rememberAccount: Boolean,
  callback: SignInResultCallback
) {
  val api: TclProtocolService = TclProtocolApi.retrofitService
  // token and customText are sent as the captcha id and the typed captcha answer, and silent is
  // fixed to false.
  val response = api.signInLibrary(
    siteId = libraryId,
    siteAccountId = userName,
    sitePassword = password,
    silent = false,
    captcha = customText,
    captchaId = token
  )
  if (response.success) {
    // A successful response is expected to carry a payload; the non-null assertion throws if it
    // does not.
    val payload = response.payload!!
    BindingManager.getInstance().addBindingFromCredential(
      accountId = payload.accountId,
      credential = TclSiteCredentialPayloadItem(libraryId, payload.siteAccountId, payload.token, payload.expiration, payload.issuedAt),
      siteId = libraryId,
      loginAccount = userName,
      pwd = password,
      remember = rememberAccount
    )
    callback(
      true,
      TclStatusCode.NoIssue,
      payload.accountId,
      UrlUtils.stripScheme(
        if (rememberAccount) userName else null,
        payload.siteAccountId
      )
    )
  } else {
    val error = response.error
    // Failure passes no account id and an empty string, and a missing error gives fromCode a null
    // status.
    callback(
      false,
      TclStatusCode.fromCode(error?.status),
      null,
      ""
    )
  }
}
