/*
 * Runs the action for one support entry chosen by actionIndex. Indexes 0, 1, 5 and the default
 * branch open a web address with a title through launchInScope. Indexes 2 to 4 navigate to the
 * support history, diagnosis and about destinations. It is called as a plain callback with no
 * arguments.
 */
package app.ui

import android.util.Log
import androidx.navigation.fragment.findNavController
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SupportFragment

class SupportActionLambda2(
    val fragment: SupportFragment,
    val actionIndex: Int
) : () -> Unit {

    override fun invoke() {
        when (actionIndex) {
            0 -> fragment.launchInScope("https://vendor.example/support/faq", "常見問題")
            1 -> fragment.launchInScope("https://drive.google.com/file/d/FILE_ID/view", "操作手冊")
            2 -> {
                val navController = fragment.findNavController()
                // navigate throws IllegalArgumentException when the destination cannot be reached
                // from the current point in the graph, for example after a quick second tap has
                // already left this screen. The error is logged so the tap does not crash the app.
                try {
                    navController.navigate(R.id.SupportHistoryFragment, null, null)
                } catch (e: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
            }
            3 -> {
                val navController = fragment.findNavController()
                try {
                    navController.navigate(R.id.diagnosisFragment, null, null)
                } catch (e: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
            }
            4 -> {
                val navController = fragment.findNavController()
                try {
                    navController.navigate(R.id.aboutFragment, null, null)
                } catch (e: IllegalArgumentException) {
                    Log.e("NavControllerExt", "Navigation failed", e)
                }
            }
            // The legal pages take their titles from string resources, while indexes 0 and 1 pass
            // fixed Chinese titles. Every index outside 0 to 5 opens the privacy policy.
            5 -> fragment.launchInScope("https://vendor.example/legal/service-terms", fragment.getString(R.string.terms))
            else -> fragment.launchInScope("https://vendor.example/legal/privacy-policy", fragment.getString(R.string.privacy_policy))
        }
    }
}
