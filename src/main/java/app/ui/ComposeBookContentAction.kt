package app.ui

import androidx.navigation.fragment.NavHostFragment
import app.util3.FragmentUtils
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.protocols.TclBookCategory

/** A category link of the book page: opens that category's books. */
class ComposeBookContentAction(private val fragment: BookFragment, private val category: TclBookCategory) : () -> Unit {
    override fun invoke() {
        FragmentUtils.safeNavigate(NavHostFragment.findNavController(fragment), ActionToCategoryBook(category.id, category.child))
    }
}
