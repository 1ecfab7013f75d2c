package callbacks

import androidx.activity.OnBackPressedCallback
import tw.zallevia.voler.fragments.BookFragment

/** Back press while an overlay is shown; kind 7 closes the book screen's cover overlay. */
class FragmentBackCallback(private val kind: Int, private val target: Any, enabled: Boolean) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        when (kind) {
            7 -> (target as BookFragment).viewModel.coverLiveData.value = null
        }
    }
}
