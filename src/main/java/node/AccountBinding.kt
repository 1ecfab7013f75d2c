package node

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tw.zallevia.voler.customViews.WrappingGridView

/** The views of layout fragment_account that AccountFragment and its bound-library list use. */
class AccountBinding(
    val rootView: FrameLayout,
    val layoutBook: LinearLayout,
    val layoutChanges: LinearLayout,
    val layoutSettings: LinearLayout,
    val layoutBinding: LinearLayout,
    val txtBookquota: TextView,
    val imgHobbies: WrappingGridView,
    val txtBookquotaNum: TextView,
    val imgAvatar: ImageView,
    val variant: Int,
) {
    /** The bound-library grid. */
    val gridView: WrappingGridView get() = imgHobbies
}
