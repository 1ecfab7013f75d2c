/*
 * Runs one of two callbacks for the diagnosis screen, chosen by the constructor index: both
 * consume the view model's pending result, and any index other than 0 also selects a tab in the
 * activity's bottom navigation.
 */
package app.ui

import com.google.android.material.bottomnavigation.BottomNavigationView
import tw.zallevia.voler.fragments.DiagnosisFragment

internal class DiagnosisNavAction(
    private val fragment: DiagnosisFragment,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                val viewModel = fragment.viewModel
                viewModel.consumeResult()
            }

            else -> {
                val viewModel = fragment.viewModel
                viewModel.consumeResult()
                // Also switch the bottom navigation to another tab.
                val activity0 = fragment.activity
                // A detached fragment or a layout without the bottom bar skips the tab switch,
                // though the result is already consumed.
                if (activity0 != null) {
                    val bottomNavigationView0 =
                        activity0.findViewById<BottomNavigationView>(0x7F0903E6)
                    if (bottomNavigationView0 != null) {
                        bottomNavigationView0.setSelectedItemId(0x7F0903E7)
                    }
                }
            }
        }
    }
}
