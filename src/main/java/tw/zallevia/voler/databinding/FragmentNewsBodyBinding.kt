package tw.zallevia.voler.databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView

/** Views of fragment_news_body. */
class FragmentNewsBodyBinding(
    val root: FrameLayout,
    val container: FrameLayout,
    val column: LinearLayout,
    val scrollView: NestedScrollView,
)
