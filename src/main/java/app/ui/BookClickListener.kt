package app.ui

import android.content.DialogInterface
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.util3.FragmentUtils
import tw.zallevia.voler.fragments.BookFragment

class BookClickListener(
    val fragment: BookFragment,
    val variant: Int
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        when (variant) {
            0 -> {
                val fragment = this.fragment
                // Navigation failures are swallowed, so a click the controller cannot handle does
                // nothing instead of crashing.
                try {
                    FragmentUtils.safeNavigate(fragment.findNavController(), ActionOnlyNavDirections(2131296328))
                } catch (exception: Exception) {
                    // ignore
                }
            }
            else -> {
                val fragment = this.fragment
                // Only a non-zero variant borrows (the rent after the confirmation), using this
                // fragment's site and book ids with a trailing true.
                fragment.viewModel.reborrowBook(
                    fragment.siteId,
                    fragment.bookId,
                    true
                )
                return
            }
        }
    }
}
