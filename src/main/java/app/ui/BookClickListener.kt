package app.ui

import android.content.DialogInterface
import app.directions.StringResource
import app.navigation.NavigationHelper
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
                    FragmentUtils.navigateTo(NavigationHelper.findNavController(fragment), StringResource(2131296328))
                } catch (exception: Exception) {
                    // ignore
                }
            }
            else -> {
                val fragment = this.fragment
                // Only a non-zero variant borrows, using this fragment's site and book ids with a
                // trailing true.
                fragment.getViewModel().borrowBook(
                    fragment.siteId,
                    fragment.bookId,
                    true
                )
                return
            }
        }
    }
}
