package app.core2

import android.content.Intent
import app.binding.BindingCallback
import app.book.CaptchaStateHolder
import app.sync.BindingManager
import app.sync.SiteKeyCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.navigation.fragment.findNavController
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.ImportBindingFragment
import tw.zallevia.voler.fragments.OptionFragment
import tw.zallevia.voler.fragments.ViewerTocFragment
import tw.zallevia.voler.fragments.WebViewFragment
import tw.zallevia.voler.pagingSources.SearchPagingSource
import tw.zallevia.voler.repositories.SearchRepository

/**
 * R8-merged no-argument callbacks, chosen by kind. Kind 14: the import button of the import screen
 * imports the official account's libraries (import-official), reporting through BindingCallback
 * kind 5. Kind 27: the search paging source of CaptchaStateHolder. Kind 17: the settings' file-management row opens file management. Kind 21: the contents panel's header close button closes the panel. Kind 22: the web view header's share button sends the page's URL to a share target.
 */
class TaskRunner(@JvmField val target: Any, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            14 -> {
                val fragment = target as ImportBindingFragment
                val binding = fragment.binding!!
                val account = binding.inputField.text?.toString().orEmpty()
                val password = binding.confirmField.text?.toString().orEmpty()
                binding.spinner.setLoading(true)
                // The password is sent only as its hash (SiteKeyCoroutine's pin code).
                GlobalScope.launch {
                    SiteKeyCoroutine(password, account, BindingManager.getInstance(), BindingCallback(fragment, 5)).run()
                }
            }
            // The search holder's paging source, on the holder's search repository.
            27 -> return SearchPagingSource((target as CaptchaStateHolder).source as SearchRepository)
            17 -> (target as OptionFragment).findNavController().navigate(R.id.action_optionFragment_to_fileManagementFragment)
            21 -> (target as ViewerTocFragment).parentFragmentManager.popBackStack()
            22 -> {
                val fragment = target as WebViewFragment
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, fragment.title)
                    .putExtra(Intent.EXTRA_TEXT, fragment.url)
                fragment.startActivity(Intent.createChooser(send, null))
            }
        }
        return Unit
    }
}
