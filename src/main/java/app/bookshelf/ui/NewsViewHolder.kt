/*
 * Handles taps on a news row. It looks up the tapped item in the adapter and asks the NewsFragment
 * again how to present it. It then navigates to a news body page, opens an external link, shows
 * plain text, or does nothing.
 */
package app.bookshelf.ui

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.newsbody.NewsLink
import app.newsbody.NewsLinkType
import app.newsbody.PlainTextRun
import app.ui.NewsBodyFragmentArgs2
import app.ui.PlainTextFragmentArgs
import app.sync.RequestSigner
import androidx.navigation.fragment.NavHostFragment
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.NewsFragment
import tw.zallevia.voler.protocols.TclNewsItem

class NewsViewHolder constructor(private val adapter: NewsSiteAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * The row layout must contain subjectText; otherwise the !! throws while the holder is built.
     */
    val titleView = itemView.findViewById<TextView>(R.id.subjectText)!!

    override fun onClick(view: View?) {
        val position = bindingAdapterPosition
        // NO_POSITION means the row is no longer bound to an adapter item, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val fragment = adapter.fragment as NewsFragment;
        val item = adapter.items[position] as TclNewsItem;
        item.apply {
            val reaction = fragment.toContentItem(this)
            when (reaction) {
                NewsLinkType.DETAIL -> {
                    val navController = NavHostFragment.findNavController(fragment)
                    val action = NewsBodyFragmentArgs2(
                        fragment.siteId,
                        id,
                        subject
                    )
                    // The item's color is added to the navigation arguments alongside the site id,
                    // news id and subject.
                    action.arguments.put("color", color)
                    navController.navigate(
                        action
                    )
                }
                is NewsLink -> {
                    // openNewsLink returns false when it cannot handle the target; the user then
                    // gets a short toast.
                    if (!RequestSigner.openNewsLink(
                            NavHostFragment.findNavController(fragment),
                            reaction.target,
                            subject
                        )
                    ) {
                        Toast.makeText(
                            fragment.requireContext(),
                            R.string.target_website_is_not_supported,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                is PlainTextRun -> {
                    NavHostFragment.findNavController(fragment).navigate(
                        PlainTextFragmentArgs(subject, reaction.text)
                    )
                }
                NewsLinkType.NONE -> {
                }
            }
        }
    }
}
