/*
 * Packs many unrelated two-argument callbacks into one class: the integer kind fixed at
 * construction picks which branch of invoke runs, and target holds the object that branch acts on.
 * The Compose branches take a Composer as the first argument and redraw a screen or row for
 * target. The binding branches take a success flag and a TclStatusCode, then either navigate back
 * or show an error message and usually refresh a captcha view model. The last two branches search
 * a character sequence for delimiters and report where the next one starts. Arguments are cast
 * without checks, so callers must pass the types the chosen kind expects, or a ClassCastException
 * is thrown.
 */
package app.binding

import android.util.Log
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import app.apikey.ErrorPresentation
// DisplayState waits on app.display (out of the build)
import app.book.StorageViewModel
import app.sync.RequestSigner
import app.ui.ImportBindingCoroutine
import app.util3.FragmentUtils
import androidx.compose.runtime.Composer
import app.compose.ComposerCalls
import app.repair.FetchMode
import app.util4.CloseButton
import app.util4.WarningRow
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.AboutFragment
import tw.zallevia.voler.fragments.CustomBindingFragment
import tw.zallevia.voler.fragments.ImportBindingFragment
import tw.zallevia.voler.fragments.ScanBindingFragment
import tw.zallevia.voler.fragments.SiteLoginFragment

/** Two-argument callback whose body is selected by [kind]. */
class BindingCallback(val target: Any?, val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * The marker argument is not stored; only target and kind reach the primary constructor.
     */
    constructor(target: Any?, marker: Int, kind: Int) : this(target, kind)

    /**
     * A String target always gets kind 6, the WarningRow branch, and marker is dropped.
     */
    constructor(text: String, marker: Int) : this(text as Any?, 6) {
        val mode = FetchMode.NORMAL
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        // Only kinds 10 and 11 return a value (a Pair or null); every other branch, and any kind
        // not listed, returns Unit.
        return when (kind) {
            // Replays AppUtilsKt.CloseButton (the one composable taking only a callback).
            0 -> {
                // The Compose branches ignore the second argument.
                val composer = first as Composer
                CloseButton(target as () -> Unit, composer, ComposerCalls.updateChangedFlags(7))
                Unit
            }
            // AboutFragment's content (AboutContent) restarts here.
            1 -> {
                val composer = first as Composer
                // Here target must be the AboutFragment whose content is redrawn.
                ComposerCalls.aboutContent(target as AboutFragment, composer, ComposerCalls.updateChangedFlags(1))
                Unit
            }
            2 -> {
                // Binding branches receive the outcome first and the status second.
                val success = first as Boolean
                val code = second as TclStatusCode
                Log.d("CustomBindingFragment", "Completion callback: success=$success, status=" +
                        code.code)
                val fragment = target as CustomBindingFragment
                // On success the captcha view model is reset before the fragment navigates back.
                if (success) {
                    Log.d("CustomBindingFragment", "Binding success, resetting captcha")
                    fragment.viewModel.reset()
                    FragmentUtils.navigateBack(fragment)
                } else {
                    // On failure the spinner is stopped before any message; binding must still be
                    // non-null here, or the !! throws.
                    Log.d("CustomBindingFragment", "Binding failed, calling handleBindingError")
                    (fragment.binding!!.loadingSpinner as LoadingSpinnerView).setLoading(false)
                    Log.d("CustomBindingFragment", "handleBindingError called with status: " + code.code)
                    // The code is resolved again through fromCode, and the branches below match on
                    // the constant's ordinal position, so reordering the TclStatusCode constants
                    // changes which message appears; every branch ends by refreshing the view
                    // model.
                    val status = TclStatusCode.Companion.fromCode(code.code)
                    val viewModel = fragment.viewModel
                    when (status.ordinal) {
                        1, 3 -> {
                            Log.d("CustomBindingFragment", "Account/Password error, refreshing captcha")
                            RequestSigner.showMessage(fragment.getString(R.string.error_incorrect_password),
                                fragment.requireContext())
                            viewModel.refresh()
                        }
                        9 -> {
                            Log.d("CustomBindingFragment", "Incorrect domain, refreshing captcha")
                            RequestSigner.showMessage("站台代號錯誤",
                                fragment.requireContext())
                            viewModel.refresh()
                        }
                        40 -> {
                            Log.d("CustomBindingFragment", "Rate limit, refreshing captcha")
                            RequestSigner.showMessage(fragment.getString(R.string.error_rate_limit),
                                fragment.requireContext())
                            viewModel.refresh()
                        }
                        31, 29 -> {
                            Log.d("CustomBindingFragment", "Server error, refreshing captcha")
                            RequestSigner.showMessage(fragment.getString(R.string.error_server),
                                fragment.requireContext())
                            viewModel.refresh()
                        }
                        44 -> {
                            Log.d("CustomBindingFragment", "Captcha required, refreshing captcha")
                            RequestSigner.showMessage(fragment.getString(R.string.error_captcha_required),
                                fragment.requireContext())
                            viewModel.refresh()
                        }
                        45 -> {
                            Log.d("CustomBindingFragment", "Captcha invalid, refreshing captcha")
                            RequestSigner.showMessage(fragment.getString(R.string.error_captcha_invalid),
                                fragment.requireContext())
                            (fragment.binding!!.captchaContainer as CaptchaContainerView).clear()
                            viewModel.refresh()
                        }
                        46 -> {
                            Log.d("CustomBindingFragment", "Captcha expired, refreshing captcha")
                            RequestSigner.showMessage(fragment.getString(R.string.error_captcha_expired),
                                fragment.requireContext())
                            (fragment.binding!!.captchaContainer as CaptchaContainerView).clear()
                            viewModel.refresh()
                        }
                        else -> {
                            // Any status not matched above shows its raw numeric code appended to
                            // a fixed message.
                            Log.d("CustomBindingFragment",
                                "Unknown error: " + code.code + ", refreshing captcha")
                            RequestSigner.showMessage("未知的錯誤：" +
                                    code.code,
                                fragment.requireContext())
                            viewModel.refresh()
                        }
                    }
                    Log.d("CustomBindingFragment", "handleBindingError completed")
                }
                Unit
            }
            // waits on app.display (out of the build)
            // 3 -> {
            //     val composer = first as U.o_2
            //     android.support.v4.media.session.a_2.g(target as DisplayState, composer, U.d_2.S(1))
            //     Unit
            // }
            // The file-management screen (app.screen.FragmentUtils.FileManagementScreen) restarts here.
            4 -> {
                val composer = first as Composer
                // Here target must be the StorageViewModel that the screen is built from.
                ComposerCalls.storageScreen(target as StorageViewModel, composer, ComposerCalls.updateChangedFlags(1))
                Unit
            }
            5 -> {
                val success = first as Boolean
                val code = second as TclStatusCode
                val fragment = target as ImportBindingFragment
                if (success) {
                    FragmentUtils.navigateBack(fragment)
                } else {
                    // Failure handling moves to ImportBindingCoroutine, which receives both the
                    // status and the fragment; it runs in GlobalScope, so it is not cancelled when
                    // the fragment goes away.
                    GlobalScope.launch { ImportBindingCoroutine(code, fragment) }
                }
                Unit
            }
            // AppUtilsKt.WarningRow's restart.
            6 -> {
                val composer = first as Composer
                val flags = ComposerCalls.updateChangedFlags(7)
                val mode = FetchMode.NORMAL
                // target is the warning text shown by the row.
                WarningRow(target as String, composer, flags)
                Unit
            }
            7 -> {
                val success = first as Boolean
                val code = second as TclStatusCode
                val fragment = target as ScanBindingFragment
                if (success) {
                    FragmentUtils.navigateBack(fragment)
                } else {
                    // Known numeric codes map to a fixed label and message, and the else case
                    // builds a generic entry and passes the raw code to withSuffix. For example,
                    // 601 shows the IR-P601 entry, while 12345 falls through to IR-NUNK.
                    val errorCode = code.code
                    RequestSigner.showMessage(
                        when (errorCode) {
                            600 -> ErrorPresentation("IR-P600", "目前暫不支援此項要求。")
                            601 -> ErrorPresentation("IR-P601", "QR Code 已失效，請重新掃描。")
                            570 -> ErrorPresentation("IR-P570", "此書已下架。")
                            100032 -> ErrorPresentation("IR-S032", "目前無法完成安全驗證，請稍後再試。")
                            -1011 -> ErrorPresentation("IR-N011", "即時借閱服務暫時無法使用，請稍後再試。")
                            -1009 -> ErrorPresentation("IR-N009", "網路連線中斷，請確認網路。")
                            -1001 -> ErrorPresentation("IR-N001", "連線逾時，請稍後再試。")
                            else -> ErrorPresentation("IR-NUNK", "目前無法完成即時借閱，請稍後再試。")
                                .withSuffix(errorCode)
                        }.toDisplayString,
                        fragment.requireContext()
                    )
                }
                Unit
            }
            8 -> {
                val success = first as Boolean
                val code = second as TclStatusCode
                // The spinner is stopped before the outcome is checked, so it turns off on both
                // success and failure.
                val fragment = target as SiteLoginFragment
                (fragment.binding!!.loadingSpinner as LoadingSpinnerView).setLoading(false)
                val viewModel = fragment.captchaViewModel
                if (success) {
                    viewModel.reset()
                    Toast.makeText(fragment.requireContext(), "綁定成功", Toast.LENGTH_LONG).show()
                    // After the success toast, navigateUp pops back to the previous destination.
                    fragment.findNavController().navigateUp()
                } else {
                    // Errors are handled only while the fragment still has a view; with no view,
                    // no message is shown and the captcha is not refreshed.
                    val view = fragment.view
                    if (view != null) {
                        val context = view.context
                        if (context != null) {
                            // Unlike kind 2, this match uses the named constants, so several
                            // server-side codes share one message; every branch refreshes the
                            // captcha view model.
                            when (code) {
                                TclStatusCode.SsoAgentError, TclStatusCode.ServerError,
                                TclStatusCode.DatabaseConnectionFailed -> {
                                    RequestSigner.showMessage(context.getString(R.string.error_server), context)
                                    viewModel.refresh()
                                }
                                TclStatusCode.NetworkUnavailable -> {
                                    RequestSigner.showMessage("網路異常", context)
                                    viewModel.refresh()
                                }
                                TclStatusCode.AccountNotExist, TclStatusCode.IncorrectPassword -> {
                                    RequestSigner.showMessage(context.getString(R.string.error_incorrect_password), context)
                                    viewModel.refresh()
                                }
                                TclStatusCode.RateLimit -> {
                                    RequestSigner.showMessage(context.getString(R.string.error_rate_limit), context)
                                    viewModel.refresh()
                                }
                                TclStatusCode.CaptchaRequired -> {
                                    RequestSigner.showMessage(context.getString(R.string.error_captcha_required), context)
                                    viewModel.refresh()
                                }
                                TclStatusCode.CaptchaInvalid -> {
                                    RequestSigner.showMessage(context.getString(R.string.error_captcha_invalid), context)
                                    (fragment.binding!!.captchaContainer as CaptchaContainerView).clear()
                                    viewModel.refresh()
                                }
                                TclStatusCode.CaptchaExpired -> {
                                    RequestSigner.showMessage(context.getString(R.string.error_captcha_expired), context)
                                    (fragment.binding!!.captchaContainer as CaptchaContainerView).clear()
                                    viewModel.refresh()
                                }
                                else -> {
                                    // Unmatched statuses show their raw numeric code.
                                    RequestSigner.showMessage("錯誤代碼 " + code.code, context)
                                    viewModel.refresh()
                                }
                            }
                        }
                    }
                }
                Unit
            }
            9 -> {
                // The outcome is forwarded unchanged to another BindingCallback stored as target,
                // so the inner callback's kind decides the handling; the casts here only check the
                // argument types first.
                val success = first as Boolean
                val code = second as TclStatusCode
                (target as BindingCallback).invoke(success, code)
                Unit
            }
            10 -> {
                // Next delimiter character at or after the start index, with its length.
                val sequence = first as CharSequence
                val startIndex = second as Int
                // indexOfAny returns -1 when none of the target characters occurs, and that
                // becomes null; a hit always has length 1. For example, target [',', ';'] on
                // "a;b,c" from 0 gives Pair(1, 1).
                val index = sequence.indexOfAny(target as CharArray, startIndex, false)
                if (index >= 0) Pair(index, 1) else null
            }
            11 -> {
                // Next delimiter string at or after the start index, with its length.
                val sequence = first as CharSequence
                val startIndex = second as Int
                @Suppress("UNCHECKED_CAST")
                val strings = target as List<String>
                var match: Pair<Int, String>? = null
                // A single delimiter uses a plain case-sensitive indexOf search.
                if (strings.size == 1) {
                    val string = strings.single()
                    val index = sequence.indexOf(string, startIndex, false)
                    if (index >= 0) {
                        match = Pair(index, string)
                    }
                } else {
                    // With several delimiters, each index from the start (clamped to 0) up to
                    // length inclusive is tried in turn. At each index the first string in list
                    // order that matches wins, so list order decides between delimiters that begin
                    // at the same place. For example, ["ab", "a"] on "xab" gives index 1 matching
                    // "ab".
                    val indices = startIndex.coerceAtLeast(0)..sequence.length
                    if (sequence is String) {
                        for (index in indices) {
                            // ignoreCase is false, so matching is case-sensitive.
                            val matching = strings.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matching != null) {
                                match = Pair(index, matching)
                                break
                            }
                        }
                    } else {
                        for (index in indices) {
                            val matching = strings.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matching != null) {
                                match = Pair(index, matching)
                                break
                            }
                        }
                    }
                }
                // The match is reported as start index and delimiter length, so the example above
                // gives Pair(1, 2); no match gives null.
                if (match != null) Pair(match.first, match.second.length) else null
            }
            else -> Unit
        }
    }
}
