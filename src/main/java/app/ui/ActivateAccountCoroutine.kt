/*
 * Activates an account by reading the email and activation code from the sign-up fragment's
 * binding and sending both to the activate request. On success it binds the returned profile as a
 * local account, shows a success toast and asks the hosting SignInActivity to recheck sign-in. On
 * failure it picks a message from the error status. Any thrown exception ends in one generic
 * request-failed toast.
 */
package app.ui

import android.widget.Toast
import app.sync.RequestSigner
import kotlinx.coroutines.CoroutineScope
import tw.zallevia.voler.R
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.SignUpFragment
import tw.zallevia.voler.protocols.TclProtocolApi

class ActivateAccountCoroutine(
	private val fragment: SignUpFragment,
) : suspend (CoroutineScope) -> Unit {
	
	override suspend fun invoke(scope: CoroutineScope) {
		try {
			val retrofitService = TclProtocolApi.retrofitService
			val emailValue = fragment.binding!!.emailInput.text.toString()
			val activateCodeValue = fragment.binding!!.activationCodeInput.text.toString()
			val response =
				retrofitService.activate(
					emailValue,
					activateCodeValue,
				)
			when (response.success) {
				true -> {
					val viewModel = fragment.cloudLibraryViewModel
					// If a successful response has no payload, this throws, and the catch below
					// shows the request-failed toast.
					val payload = response.payload!!
					viewModel.bindAccount(
						AccountType.Local,
						payload.id,
						payload.name,
						payload.email,
						payload.picture,
					)
					Toast
						.makeText(
							fragment.requireContext(),
							"登入成功",
							Toast.LENGTH_LONG,
						).show()
					(fragment.activity as SignInActivity).checkSignIn()
				}
				false -> {
					// Only AccountNotExist gets its own message; any other status uses the general
					// error text with the raw status after '#', which prints as null when the
					// response has no error.
					val errorStatus = TclStatusCode.Companion.fromCode(response.error?.status)
					when (errorStatus) {
						TclStatusCode.AccountNotExist -> {
							RequestSigner.showToast(
								fragment.getString(R.string.sign_up_account_not_exist),
								fragment.requireContext(),
							)
						}
						
						else -> {
							RequestSigner.showToast(
								"${fragment.getString(R.string.sign_in_error_else)} #${response.error?.status}",
								fragment.requireContext(),
							)
						}
					}
				}
			}
		} catch (e: Exception) {
			// This also catches failures from the binding and payload null checks and from the
			// activity cast, not only network errors.
			RequestSigner.showToast(
				fragment.getString(R.string.sign_up_request_failed_message),
				fragment.requireContext(),
			)
		}
	}
}
