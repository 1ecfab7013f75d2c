/*
 * Receives the result of a rent step for BookViewModel, with kind selecting the step. Kind 0 reads
 * the response as a prepare-rent item, shows its prompt as copy info and marks the rent as
 * prepared. Any other kind reads it as a rent response; on success it builds a summary text and
 * raises the success flags.
 */
package app.book

import app.sync.formatTimestamp
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.protocols.TclBookCopyInfo
import tw.zallevia.voler.protocols.TclPrepareRentPayloadItem
import tw.zallevia.voler.protocols.TclRentBookApiResponse

class RentBookCallback(val viewModel: BookViewModel, val binding: Binding, val kind: Int) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        when (kind) {
            0 -> {
                // A null response or prompt skips the copy info, but rentPreparedLiveData is still
                // set.
                val data = response as TclPrepareRentPayloadItem?
                data?.prompt?.let {
                    val payload = viewModel.bookLiveData.value
                    // The site placeholder becomes the binding's site name, and each line break is
                    // doubled.
                    payload?.copyInfo = TclBookCopyInfo(it.replace("%%SITE_NAME%%", binding.siteName).replace("\n", "\n\n"))
                    // Reassigning the same payload object is what notifies observers of the
                    // change.
                    viewModel.bookLiveData.value = payload
                }
                viewModel.rentPreparedLiveData.value = true
            }
            else -> {
                // This cast has no null check, so any kind other than 0 needs a non-null
                // TclRentBookApiResponse.
                val data = response as TclRentBookApiResponse
                if (data.success) {
                    // Example: a payload with both a prompt and a warning gives the due-date line,
                    // a blank line, the prompt, a blank line and the warning. A failed response
                    // sets nothing.
                    var info = ""
                    data.payload?.let {
                        info += "借閱到期日：${formatTimestamp(it.expiryTimestamp)}"
                        it.prompt?.let { content -> info += "\n\n" + content.replace("%%SITE_NAME%%", binding.siteName) }
                        it.warning?.let { warning -> info += "\n\n$warning" }
                    }
                    // The summary is posted on errorLiveData before the two success flags are set.
                    viewModel.errorLiveData.value = info
                    viewModel.rentSucceededLiveData.value = true
                    viewModel.detailLiveDataB.value = true
                }
            }
        }
    }
}
