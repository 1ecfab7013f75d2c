/*
 * Handles the sign-up screen's two buttons by kind. Kind 0 checks the email, password and
 * confirmation fields and shows an error under each failing one. It launches SignUpSuspendLambda
 * only when all three pass and the agreement box is ticked; otherwise it shows a toast. Any other
 * kind launches ActivateAccountCoroutine when an activation code was entered.
 */
package app.ui

import android.view.View
import app.sync.RequestSigner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SignUpFragment
import java.util.regex.Pattern

class SignUpSubmitAction(
	private val fragment: SignUpFragment,
	private val kind: Int,
) : () -> Unit {
	
	override fun invoke() {
		when (kind) {
			0 -> {
				val binding = fragment.binding!!
				// Hiding all three error texts first means each press shows only the errors found
				// by this check.
				binding.emailErrorText.visibility = View.INVISIBLE
				binding.passwordErrorText.visibility = View.INVISIBLE
				binding.passwordConfirmErrorText.visibility = View.INVISIBLE
				var emailValue = false
				var passwordValue = false
				var passwordConfirmValue = false
				// One message variable serves all three checks; each check sets it before its own
				// error text reads it.
				var errorMessage = ""
				if (binding.emailInput.text.isNullOrEmpty()) {
					errorMessage = fragment.getString(R.string.sign_up_empty_email_message)
				} else if (!RequestSigner.isValidEmail(binding.emailInput.text.toString())) {
					errorMessage = fragment.getString(R.string.sign_up_email_error_message)
				} else {
					emailValue = true
				}
				if (!emailValue) {
					binding.emailErrorText.visibility = View.VISIBLE
					binding.emailErrorText.text = errorMessage.toString()
				}
				if (binding.passwordInput.text.isNullOrEmpty()) {
					errorMessage = fragment.getString(R.string.sign_up_invalid_password_message)
				} else {
					// Accepts 8 to 20 characters taken from letters, digits and ~!@#$%&*-.+=). For
					// example, "abc12345" passes, "abc123" is too short and "abc 1234" fails
					// because of the space.
					val pattern = Pattern.compile("^(([a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\&\\*\\-\\.\\+\\=)]){8,20})$")
					if (!(pattern.matcher(binding.passwordInput.text.toString())
							.matches())
					) {
						errorMessage = fragment.getString(R.string.sign_up_invalid_password_message)
					} else {
						passwordValue = true
					}
				}
				if (!passwordValue) {
					binding.passwordErrorText.visibility = View.VISIBLE
					binding.passwordErrorText.text = errorMessage.toString()
				}
				// Records the email and password results now, because the confirmation check below
				// reuses emailValue.
				val validDataCondition =
					if (emailValue && passwordValue) {
						true
					} else {
						false
					}
				if (binding.passwordConfirmInput.text.isNullOrEmpty()) {
					errorMessage = fragment.getString(R.string.sign_up_password_confirm_message)
				} else {
					// emailValue now holds whether the confirmation matches, so the email result
					// lives on only in validDataCondition.
					emailValue =
						binding.passwordConfirmInput.text.toString() == binding.passwordInput.text.toString()
					if (!emailValue) {
						errorMessage = fragment.getString(R.string.sign_up_password_confirm_message)
					} else {
						passwordConfirmValue = true
					}
				}
				if (!passwordConfirmValue) {
					binding.passwordConfirmErrorText.visibility = View.VISIBLE
					binding.passwordConfirmErrorText.text = errorMessage.toString()
				}
				// passwordValue becomes the overall verdict: true only if the confirmation matched
				// and validDataCondition was true. With a valid email, valid password and a
				// mismatched confirmation, it ends false.
				when (passwordConfirmValue) {
					false -> {
						passwordValue = false
					}
					else -> {
						passwordValue =
							if (validDataCondition) {
								true
							} else {
								false
							}
					}
				}
				// An unticked agreement box blocks submission and shows the toast, with no error
				// text under any field.
				if (binding.agreementCheckBox.isChecked && passwordValue) {
					fragment.lifecycleScope.launch { SignUpSuspendLambda(fragment)() }
				} else {
					// 有錯誤，顯示提示
					RequestSigner.showToast(
						"註冊資料輸入有誤，請確認資料完整與正確後再試一次。",
						fragment.requireContext(),
					)
				}
			}
			else -> {
				val activateCodeValue = fragment.binding!!.activationCodeInput.text
				// Only emptiness is checked, so any non-empty code is sent to the activation
				// request.
				if (!activateCodeValue.isNullOrEmpty()) {
					fragment.lifecycleScope.launch(block = ActivateAccountCoroutine(fragment))
				} else {
					RequestSigner.showToast(
						"請輸入 6 位數啟動碼",
						fragment.requireContext(),
					)
				}
			}
		}
	}
}
