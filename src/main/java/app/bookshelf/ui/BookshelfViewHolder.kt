/*
 * Holds the views of one bookshelf card, looked up once when the holder is created so binding code
 * can reach them as fields. Eleven views are required: each lookup is forced with !!, so a layout
 * lacking any of them throws NullPointerException while the holder is built. The download
 * container, open container and linear progress bar are looked up without !!, so a layout may omit
 * them and any code using them has to null-check.
 */
package app.bookshelf.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.CircleProgressBarView

class BookshelfViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val coverImage: ImageView
    val statusIcon: ImageView
    val menuIcon: ImageView
    val titleText: TextView
    val authorText: TextView
    val dateText: TextView
    val progressText: TextView
    val progressContainer: FrameLayout
    val progressCircle: CircleProgressBarView
    val percentText: TextView
    val divider: View
    /**
     * Nullable because the lookups below skip the !! check; null means the inflated layout has no
     * view with that id.
     */
    val downloadContainer: FrameLayout?
    val openContainer: FrameLayout?
    val progressBar: LinearProgressIndicator?

    init {
        coverImage = itemView.findViewById<ImageView>(R.id.coverImage)!!
        statusIcon = itemView.findViewById<ImageView>(R.id.statusIcon)!!
        menuIcon = itemView.findViewById<ImageView>(R.id.menuIcon)!!
        titleText = itemView.findViewById<TextView>(R.id.titleText)!!
        authorText = itemView.findViewById<TextView>(R.id.authorText)!!
        dateText = itemView.findViewById<TextView>(R.id.dateText)!!
        progressText = itemView.findViewById<TextView>(R.id.progressText)!!
        progressContainer = itemView.findViewById<FrameLayout>(R.id.progressContainer)!!
        progressCircle = itemView.findViewById<CircleProgressBarView>(R.id.progressCircle)!!
        percentText = itemView.findViewById<TextView>(R.id.percentText)!!
        divider = itemView.findViewById<View>(R.id.divider)!!
        downloadContainer = itemView.findViewById<FrameLayout>(R.id.downloadContainer)
        openContainer = itemView.findViewById<FrameLayout>(R.id.openContainer)
        progressBar = itemView.findViewById<LinearProgressIndicator>(R.id.progressBar)
    }
}
