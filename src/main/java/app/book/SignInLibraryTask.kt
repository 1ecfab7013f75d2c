/*
 * Wraps signInLibrary so thrown exceptions also reach the callback. A normal result is reported by
 * signInLibrary itself, while exceptions are routed to a handler on the main dispatcher.
 */
package app.book

import app.ui.SignInResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun signInLibraryTask(
  libraryId: String,
  userName: String,
  password: String,
  token: String?,
  customText: String?,
  rememberAccount: Boolean,
  callback: SignInResultCallback,
  viewModel: AppViewModel
) {
  try {
    // The whole sign-in, including its own callback calls, runs on the main dispatcher.
    withContext(Dispatchers.Main) {
      signInLibrary(
        libraryId,
        userName,
        password,
        token,
        customText,
        rememberAccount,
        callback
      )
    }
  } catch (error: HttpException) {
    // HttpException must be caught before the general Exception clause, since it is an Exception
    // too; the view model is used only by this handler.
    withContext(Dispatchers.Main) {
      (SignInErrorHandler(viewModel, error, callback, null) as suspend CoroutineScope.() -> Unit)()
    }
  } catch (error: Exception) {
    // Any other exception goes to a handler that is not given the view model.
    withContext(Dispatchers.Main) {
      (ExceptionCallbackHandler(error, callback, null) as suspend CoroutineScope.() -> Unit)()
    }
  }
}
