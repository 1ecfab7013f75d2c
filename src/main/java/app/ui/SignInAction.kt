/*
 * Implements two actions on the library sign-in screen, chosen by caseIndex. Branch 0 clears the
 * chosen library from the pending, saved and registration state and resets the name label. The
 * other branch validates the library, account and password and shows one alert that lists every
 * missing item. When all three are present, it checks the view model and the network, then
 * launches signInLibraryTask in GlobalScope. Every outcome, including the offline and
 * missing-application cases, goes through SignInResultCallback with caseIndex 0.
 */
package app.ui

import tw.zallevia.voler.fragments.SignInWithLibraryFragment
import android.widget.Switch
import android.widget.TextView
import android.net.ConnectivityManager
import com.google.android.material.textfield.TextInputEditText
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.enums.TclStatusCode
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.sync.RequestSigner
import app.book.signInLibraryTask

class SignInAction(
    private val fragment: SignInWithLibraryFragment,
    private val caseIndex: Int
) : () -> Any {
    /**
     * Unit is returned as Any so the class fits a () -> Any slot; callers receive no meaningful
     * result.
     */
    override operator fun invoke(): Any {
        when (caseIndex) {
            0 -> {
                val fragment = this.fragment
                fragment.pendingLibraryId = null
                fragment.savedLibraryId = null
                fragment.updateLibraryRegistration(null)
                val binding = fragment.binding
                // A null binding still clears all three id states and skips only the label reset.
                if (binding != null) {
                    val view = binding.libraryNameText as TextView?
                    if (view != null) {
                        view.setText(fragment.getString(2131951688))
                    }
                }
            }
            else -> {
                // Messages collect in field order: library, then account, then password.
                // hasLibrary ends true only when all three checks pass.
                var errors = emptyArray<String>()
                var hasLibrary: Boolean
                val fragment = this.fragment
                val s = fragment.pendingLibraryId
                // Null and empty ids both count as missing.
                if (s != null && s.length != 0) {
                    hasLibrary = true
                } else {
                    errors = errors + "需選擇圖書館"
                    hasLibrary = false
                }
                val binding2 = fragment.binding
                checkNotNull(binding2)
                val fileName = (binding2.accountInput as TextInputEditText).text
                // The account and password checks use checkNotNull on binding, so they throw if
                // the view binding is already gone.
                if (fileName == null || fileName.length == 0) {
                    errors = errors + "帳號必須填寫"
                    hasLibrary = false
                }
                val binding3 = fragment.binding
                checkNotNull(binding3)
                val fileName2 = (binding3.passwordInput as TextInputEditText).text
                if (fileName2 == null || fileName2.length == 0) {
                    errors = errors + "密碼必須填寫"
                    hasLibrary = false
                }
                if (!hasLibrary) {
                    val context = fragment.context
                    if (context != null) {
                        // joinToString puts the prefix before the first message and the bullet
                        // separator between messages. For example, a missing account and password
                        // give the prefix line followed by two bulleted lines.
                        RequestSigner.showAlert(context, errors.joinToString("\n● ", "請修正下列事項：\n\n● "))
                    }
                }
                // This is a separate if rather than an else, so a failed field check ends the
                // action after the alert.
                if (hasLibrary) {
                    val viewModel = fragment.viewModel
                    // Passing the field checks is not enough: if the view model reports invalid, a
                    // resource message is shown and nothing is sent.
                    if (!viewModel.isValid()) {
                        val text = fragment.getString(2131952063)
                        RequestSigner.showMessage(text, fragment.requireContext())
                    } else {
                        val binding4 = fragment.binding
                        checkNotNull(binding4)
                        (binding4.loadingSpinner as LoadingSpinnerView).setLoading(true)
                        val libraryId = fragment.libraryViewModel.value
                        val pendingLibraryId = fragment.pendingLibraryId
                        checkNotNull(pendingLibraryId)
                        val binding5 = fragment.binding
                        checkNotNull(binding5)
                        val editable = (binding5.accountInput as TextInputEditText).text
                        // Field contents are copied to Strings before the coroutine starts, so
                        // later edits to the inputs do not change what is sent.
                        val account = editable.toString()
                        val binding6 = fragment.binding
                        checkNotNull(binding6)
                        val editable2 = (binding6.passwordInput as TextInputEditText).text
                        val editable3 = editable2.toString()
                        val binding7 = fragment.binding
                        checkNotNull(binding7)
                        val switch = (binding7.optionSwitch as Switch).isChecked
                        val token = viewModel.getToken()
                        val customText = viewModel.getCustomText()
                        val signInResultCallback = SignInResultCallback(fragment, 0)
                        val application = TaiwanCloudLibraryApplication.instance
                        var isConnected = false
                        if (application != null) {
                            // The device counts as connected only when the active network reports
                            // transport type 0, 1 or 3. A missing application instance or a
                            // missing active network leaves isConnected false.
                            val connectivityManager = application.applicationContext.getSystemService("connectivity") as ConnectivityManager
                            val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                            if (activeNetwork != null && (activeNetwork.hasTransport(0) || activeNetwork.hasTransport(1) || activeNetwork.hasTransport(3))) {
                                isConnected = true
                            }
                        }
                        if (isConnected) {
                            // The application instance is checked again here; if it is gone, the
                            // callback receives Unauthorized with an empty account id instead of a
                            // launch.
                            if (TaiwanCloudLibraryApplication.instance != null) {
                                GlobalScope.launch { signInLibraryTask(pendingLibraryId,
                                    account, editable3, token, customText, switch, signInResultCallback, libraryId) }
                            } else {
                                signInResultCallback.invoke(false, TclStatusCode.Unauthorized, null, "")
                            }
                        } else {
                            // The offline path calls the callback synchronously on this thread
                            // with NetworkUnavailable, which the callback maps to its network
                            // message.
                            signInResultCallback.invoke(false, TclStatusCode.NetworkUnavailable, null, "")
                        }
                    }
                }
            }
        }
        return Unit
    }
}
