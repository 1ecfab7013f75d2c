/*
 * Shows banner images in a RecyclerView that loops. The item count is multiplied, and each
 * position maps back onto the real list by modulo, with every image sized to fixed dimensions and
 * loaded by Glide.
 */
package app.bookshelf.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.LibraryFragment
import tw.zallevia.voler.protocols.TclBannerItem

class BannerAdapter(
    val banners: List<TclBannerItem>,
    private val itemWidth: Int,
    private val itemHeight: Int,
    val fragment: LibraryFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // Example: 3 banners report 3000 items. A single banner or an empty list reports its own
        // size, so an empty list never reaches the modulo in onBindViewHolder.
        val actualSize = banners.size
        // several banners are repeated so that the list can be scrolled around
        return if (actualSize > 1) actualSize * 1000 else actualSize
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bannerHolder = holder as BannerViewHolder
        // Example: position 2005 with 3 banners gives 2005 % 3 = 1, the second banner.
        val realPosition = position % banners.size
        val banner = banners[realPosition]
        bannerHolder.bannerImage.run {
            layoutParams.width = itemWidth
            layoutParams.height = itemHeight
            contentDescription = banner.title
            Glide.with(holder.itemView).load(banner.imageUrl).into(this);
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_banner, parent, false
        )
        return BannerViewHolder(this, view)
    }
}
