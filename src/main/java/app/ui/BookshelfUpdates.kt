/*
 * Applies one of seven UI updates to a BookshelfFragment when invoked as a one-argument function
 * with an untyped value, and kind picks which one. Kinds 0 to 5 do these: refresh the empty state,
 * install the book list, post a visibility change to the UI thread, show a message, set the
 * refresh spinner, or set the loading view. Any other kind switches the three bookshelf tabs. Each
 * branch casts value to the type it expects. Kinds 1, 4, 5 and the tab branch read
 * fragment.binding with !!, so the fragment's view must exist when they run.
 */
package app.ui

import android.content.res.ColorStateList
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.bookshelf.ui.MultiTypeListAdapter
import app.sync.RequestSigner
import app.sync.UiRunnable
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookshelfUnit
import tw.zallevia.voler.fragments.BookshelfFragment

/**
 * kind is fixed at construction, so each instance always performs the same update and value must
 * match what that branch casts to.
 */
class BookshelfUpdates(
    val fragment: BookshelfFragment,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                fragment.updateEmptyState()
            }

            1 -> {
                // value must be a List; the later cast of its elements to Bookshelf is unchecked,
                // so a wrong element type is not caught here.
                val books = value as List<*>
                val binding = fragment.binding!!
                if (books.isEmpty()) {
                    binding.emptyView.visibility = View.VISIBLE
                    binding.bookList.visibility = View.GONE
                } else {
                    binding.emptyView.visibility = View.GONE
                    binding.bookList.visibility = View.VISIBLE
                    // Every non-empty call creates a new layout manager and adapter, replacing any
                    // earlier ones rather than updating them.
                    binding.bookList.layoutManager = LinearLayoutManager(fragment.context)
                    binding.bookList.adapter = MultiTypeListAdapter(books as List<Bookshelf>, fragment).also {
                        it.host = fragment.viewLifecycleOwner
                    }
                }
                // Runs for both empty and non-empty lists, after the visibility swap above.
                fragment.updateEmptyState()
            }

            2 -> {
                val isVisible = value as Boolean
                // If the fragment has no activity, the ?. call skips the post and this visibility
                // change is dropped.
                fragment.activity?.runOnUiThread(UiRunnable(1, fragment, isVisible))
            }

            3 -> {
                val url = value as String
                // value must be a String, and requireContext throws if the fragment is not
                // attached.
                RequestSigner.showMessage(url, fragment.requireContext())
            }

            4 -> {
                // The cast allows null, but a null value then fails the !! check below, so only
                // true or false works here.
                val isOn = value as Boolean?
                fragment.binding!!.refreshLayout.isRefreshing = isOn!!
            }

            5 -> {
                // Only true shows the loading view; false and null both hide it.
                val isVisible = value as Boolean?
                fragment.binding!!.loadingView.visibility = if (isVisible == true) View.VISIBLE else View.GONE
            }

            else -> {
                // Reached for any kind other than 0 to 5; a null unit, or one not matched below,
                // leaves every tab in its reset look.
                val unit = value as BookshelfUnit?
                if (fragment.activity != null) {
                    val activeTabTint: ColorStateList =
                        fragment.resources.getColorStateList(2131034927, null)
                    val inactiveTabTint: ColorStateList =
                        fragment.resources.getColorStateList(2131034153, null)
                    val inactiveIconTint: ColorStateList =
                        fragment.resources.getColorStateList(2131034141, null)
                    val activeTextColor: Int = fragment.resources.getColor(2131034146, null)
                    val inactiveTextColor: Int = fragment.resources.getColor(2131034927, null)

                    val binding = fragment.binding!!

                    // Reset every tab to its unselected look before highlighting the chosen one
                    binding.shelfTab.backgroundTintList = inactiveTabTint
                    // downloadTab is styled with a plain background color instead of a tint list,
                    // unlike the other two tabs, so it needs a single color value.
                    val inactiveTabColor: Int = fragment.resources.getColor(2131034153, null)
                    binding.downloadTab.setBackgroundColor(inactiveTabColor)
                    binding.recommendTab.backgroundTintList = inactiveTabTint
                    binding.shelfIcon.imageTintList = inactiveIconTint
                    binding.downloadIcon.imageTintList = inactiveIconTint
                    binding.recommendIcon.imageTintList = inactiveIconTint
                    binding.shelfLabel.setTextColor(inactiveTextColor)
                    binding.downloadLabel.setTextColor(inactiveTextColor)
                    binding.recommendLabel.setTextColor(inactiveTextColor)
                    binding.shelfHeader.visibility = View.GONE
                    binding.shelfActions.visibility = View.GONE

                    // The reset does not touch shelfContainer or the two compose views, so each
                    // branch sets all three itself; the else branch leaves them as they were.
                    when (unit) {
                        BookshelfUnit.Rental -> {
                            binding.shelfTab.backgroundTintList = activeTabTint
                            // A null tint list removes the inactive tint, so the selected icon
                            // draws in its own colors.
                            binding.shelfIcon.imageTintList = null
                            binding.shelfLabel.setTextColor(activeTextColor)
                            binding.shelfContainer.visibility = View.VISIBLE
                            binding.shelfHeader.visibility = View.VISIBLE
                            binding.downloadComposeView.visibility = View.GONE
                            binding.recommendComposeView.visibility = View.GONE
                            // Only this tab shows shelfHeader and shelfActions again; the other
                            // tabs keep them hidden from the reset.
                            binding.shelfActions.visibility = View.VISIBLE
                        }

                        BookshelfUnit.Collection -> {
                            // Same resource as activeTabTint, read as one color because
                            // setBackgroundColor takes an Int.
                            val activeTabColor: Int = fragment.resources.getColor(2131034927, null)
                            binding.downloadTab.setBackgroundColor(activeTabColor)
                            binding.downloadIcon.imageTintList = null
                            binding.downloadLabel.setTextColor(activeTextColor)
                            binding.shelfContainer.visibility = View.GONE
                            binding.recommendComposeView.visibility = View.GONE
                            binding.downloadComposeView.visibility = View.VISIBLE
                            // setContent replaces the composition each time this tab is chosen;
                            // the trailing () invokes the BookshelfListContent2 built with 0,
                            // where History below uses 1.
                            binding.downloadComposeView.setContent { BookshelfListContent2(fragment, 0)() }
                        }

                        BookshelfUnit.History -> {
                            binding.recommendTab.backgroundTintList = activeTabTint
                            binding.recommendIcon.imageTintList = null
                            binding.recommendLabel.setTextColor(activeTextColor)
                            binding.shelfContainer.visibility = View.GONE
                            binding.downloadComposeView.visibility = View.GONE
                            binding.recommendComposeView.visibility = View.VISIBLE
                            binding.recommendComposeView.setContent { BookshelfListContent2(fragment, 1)() }
                        }

                        else -> {}
                    }
                }
            }
        }
        // Unit is returned for every kind, so callers get no result to act on.
        return Unit
    }
}
