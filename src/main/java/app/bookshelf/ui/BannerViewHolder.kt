/*
 * Opens the destination a banner points to when its image is tapped. On a click it maps the
 * holder's position onto the adapter's banner list, reloads SiteSession to get the current site
 * id, and asks RequestSigner to turn the banner url into an action for that site. The action is
 * run through the fragment's navigation controller. A url with no action is only logged, and an
 * action that fails shows a not-found toast.
 */
package app.bookshelf.ui

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.sync.RequestSigner
import tw.zallevia.voler.R
import tw.zallevia.voler.protocols.TclBannerItem
import utils.SiteSession

class BannerViewHolder(
    val adapter: BannerAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val bannerImage: ImageView = itemView.findViewById(R.id.bannerImage)!!

    init {
        bannerImage.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val pos = bindingAdapterPosition
        // -1 means the holder is not bound to an adapter position, for example while a layout is
        // pending, so the tap is ignored.
        if (pos != -1) {
            val fragment = adapter.fragment
            val bannerList = adapter.banners
            // The position wraps around the list, so position 7 with 3 banners picks index 1. The
            // list must not be empty.
            val banner = bannerList[pos % bannerList.size] as TclBannerItem
            // The session is reloaded before the site id is read, so the action is built for the
            // current site. With no site id the tap does nothing.
            SiteSession.reload()
            val accountId = SiteSession.currentSiteId()
            if (accountId != null) {
                val action = RequestSigner.parseBannerUrl(banner.url, accountId)
                if (action != null) {
                    val success = RequestSigner.handleBannerAction(NavHostFragment.findNavController(fragment), action, "")
                    if (!success) {
                        Toast.makeText(fragment.requireContext(), R.string.search_not_found, 0).show()
                    }
                } else {
                    Log.d("LibraryFragment", "Unrecognized banner url: " + banner.url)
                }
            }
        }
    }
}
