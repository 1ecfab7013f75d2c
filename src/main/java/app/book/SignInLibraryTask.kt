package app.book

import app.ui.SignInResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun signInLibraryTask(
  libraryId: String,
  userName: String,
  password: String,
  siteId: String,
  token: String,
  rememberAccount: Boolean,
  callback: SignInResultCallback,
  viewModel: AppViewModel
) {
  try {
    withContext(Dispatchers.Main) {
      signInLibrary(
        libraryId,
        userName,
        password,
        siteId,
        token,
        rememberAccount,
        callback
      )
    }
  } catch (error: HttpException) {
    withContext(Dispatchers.Main) {
      SignInErrorHandler(viewModel, error, callback)
    }
  } catch (error: Exception) {
    withContext(Dispatchers.Main) {
      ExceptionCallbackHandler(error, callback)
    }
  }
}
