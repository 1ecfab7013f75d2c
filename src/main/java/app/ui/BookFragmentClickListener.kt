/*
 * Handles the book screen's clicks with one listener class whose constructor index picks the
 * action: show the intro, borrow, open the trial, toggle the collection, retry a login, clear or
 * expand the account input, or publish the cover URL. Each branch reads the fragment and its view
 * model at click time, so one instance acts on current live data. Branches 4 to 6 share the
 * fragment's collapsed flag: 6 sets it, 5 clears it, and 4 reads it.
 */
package app.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import app.announcement.AccountInputMode
import app.book.toggleCollectionJob
import app.util3.FragmentUtils
import kotlinx.coroutines.launch
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.protocols.TclBookPayloadItem

internal class BookFragmentClickListener(
    private val fragment: BookFragment,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val viewModel = this.fragment
        when (this.index) {
            0 -> {
                val tclBookPayloadItem = viewModel.viewModel.bookLiveData.value as TclBookPayloadItem?
                if (tclBookPayloadItem == null) {
                    return
                }
                var intro = tclBookPayloadItem.intro
                if (intro == null) {
                    return
                }
                val navController0 = viewModel.findNavController()
                // The intro goes through a map and then a Bundle under the same key, so the
                // destination receives a string argument named intro.
                val hashMap0 = HashMap<String, String>()
                hashMap0.put("intro", intro)
                try {
                    val bundle0 = Bundle()
                    if (hashMap0.containsKey("intro")) {
                        bundle0.putString("intro", hashMap0["intro"])
                    }
                    // navigate throws IllegalArgumentException when the target cannot be reached
                    // from the current destination, for example after a double tap; that case is
                    // only logged.
                    navController0.navigate(0x7F09004A, bundle0, null)
                } catch (illegalArgumentException0: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", illegalArgumentException0)
                }
            }

            1 -> {
                // Null means the borrow state is not known yet, so the click is ignored; true
                // shows a long toast (duration 1) instead of borrowing again.
                val borrowed = viewModel.viewModel.detailLiveDataB.value as Boolean?
                if (borrowed == null) {
                    return
                }
                if (borrowed) {
                    Toast.makeText(
                        viewModel.requireContext(),
                        "\u6B64\u66F8\u5DF2\u501F\u95B1\uFF0C\u8ACB\u81F3\u300C\u6211\u7684\u66F8\u6ac3\u300D\u4E0B\u8F09\u95B1\u8B80",
                        1
                    ).show()
                } else {
                    viewModel.viewModel.borrowBook(viewModel.siteId, viewModel.bookId, true)
                }
            }

            2 -> {
                val navController1 = viewModel.findNavController()
                val actionToTrial =
                    ActionToTrial(viewModel.siteId, viewModel.bookId, viewModel.siteAccountId)
                FragmentUtils.safeNavigate(navController1, actionToTrial)
            }

            3 -> {
                val viewModel0 = viewModel.viewModel
                viewModel0.viewModelScope.launch {
                    toggleCollectionJob(viewModel0, viewModel.siteId, viewModel.bookId)
                }
            }

            4 -> {
                val viewModel1 = viewModel.viewModel
                // binding!! throws once the view is destroyed, so this branch relies on the click
                // coming from a live view.
                val fragmentBookBinding0 = viewModel.binding!!
                val string0 = fragmentBookBinding0.sitePasswordInput.text.toString()
                val isChecked = fragmentBookBinding0.keepPasswordSwitch.isChecked
                val accountInputMode0 = viewModel.loginMode
                // The feedback text is only sent when the input is required or currently shown.
                val string1 =
                    if (accountInputMode0 == AccountInputMode.InputRequired || (accountInputMode0 == AccountInputMode.Collapsible
                                && viewModel.collapsed)
                    ) fragmentBookBinding0.siteAccountInput!!.text.toString() else null
                // With Collapsible and collapsed false, string1 is null and only the password is
                // sent; InputRequired always sends the typed account.
                viewModel1.reloginAndRetry(
                    viewModel.siteId,
                    viewModel.bookId,
                    string0,
                    isChecked,
                    string1,
                    true,
                    true
                )
                viewModel1.reloginLiveData.value = false
            }

            5 -> {
                val fragmentBookBinding1 = viewModel.binding!!
                // Clearing the text and setting collapsed false together mean the next retry sends
                // no account unless the mode is InputRequired.
                fragmentBookBinding1.siteAccountInput!!.setText("")
                viewModel.collapsed = false
                viewModel.viewModel.reloginLiveData.value = false
            }

            6 -> {
                viewModel.collapsed = true
                viewModel.updateLoginPrompt()
                viewModel.binding!!.siteAccountInput!!.requestFocus()
            }

            else -> {
                val url = viewModel.viewModel.getCoverImageUrl()
                if (url != null) {
                    // A null URL leaves the current cover unchanged.
                    viewModel.viewModel.coverLiveData.value = url
                }
            }
        }
    }
}
