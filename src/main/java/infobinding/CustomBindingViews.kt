/*
 * Holds the site-info screen's row layouts and their icons, and gives the frame layout as the
 * ViewBinding root.
 */
package infobinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding

/** The views of fragment_sites_info that InfoFragment uses. */
class CustomBindingViews(
    private val rootView: FrameLayout,
    val loginLayout: LinearLayout,
    val badgeIcon: ImageView,
    val guestLayout: LinearLayout,
    val firstLayout: LinearLayout,
    val secondLayout: LinearLayout,
    val alertIcon: ImageView,
    val thirdLayout: LinearLayout,
) : ViewBinding {
    /**
     * Returns the FrameLayout type rather than View, so callers need no cast.
     */
    override fun getRoot(): FrameLayout = rootView
}
