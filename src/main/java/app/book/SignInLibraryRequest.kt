package app.book

import app.ui.SignInResultCallback
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclProtocolService

suspend fun signInLibrary(
  libraryId: String,
  userName: String,
  password: String,
  siteId: String,
  token: String,
  rememberAccount: Boolean,
  callback: SignInResultCallback
) {
  val api: TclProtocolService = TclProtocolApi.retrofitService
  val response = api.signInLibrary(
    libraryId = libraryId,
    userName = userName,
    password = password,
    saveLoggedInAccountReference = false,
    siteId = siteId,
    csrfToken = token
  )
  if (response.success) {
    // A successful response is expected to carry a payload. A missing one throws here.
    val payload = response.payload!!
    // Existing bindings are dropped first, so only this account's binding remains.
    BindingManager.clearAll()
    BindingManager.upsertBinding(
      userId = payload.accountId,
      libraryId = libraryId,
      siteAccountId = payload.siteAccountId,
      accountCreationReference = payload.token,
      serverVersion = payload.expiration,
      generationTime = payload.issuedAt,
      userName = userName,
      password = password,
      rememberPassword = rememberAccount
    )
    callback(
      true,
      TclStatusCode.NoIssue,
      payload.accountId,
      stripScheme(
        url = if (rememberAccount) userName else null,
        fallback = payload.siteAccountId
      )
    )
  } else {
    val error = response.error
    callback(
      false,
      TclStatusCode.fromCode(error?.status),
      null,
      ""
    )
  }
}
