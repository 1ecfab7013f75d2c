/*
 * Runs a book-screen action chosen by variant. Variant 0 opens the system share chooser with a
 * plain-text link to the fragment's book. Any other value clears the view model's cover.
 */
package app.ui

import android.content.Intent
import tw.zallevia.voler.fragments.BookFragment

class BookShareAction(
    val fragment: BookFragment,
    val variant: Int
) : () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                val baseUrl = "https://www.reader.example/"
                // The link is the base URL, then the site id, then "/share/", then the book id, so
                // site 5 and book 42 end in "5/share/42".
                val sharePath = (baseUrl + fragment.siteId) + "/share/"
                val shareUrl = sharePath + fragment.bookId
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl)
                intent.setType("text/plain")
                fragment.startActivity(Intent.createChooser(intent, null as kotlin.CharSequence?))
                return
            }
            else -> {
                // Any variant other than 0 clears the cover shown over the screen and shares nothing.
                fragment.viewModel.coverLiveData.value = null
                return
            }
        }
    }
}
