/*
 * Builds the sections of the support screen, chosen by index. 0 draws the help entries, 1 draws
 * the legal entries, and any other value stacks fragment.SupportScreen above fragment.TermsScreen.
 * Each entry is a SupportItem with an icon, a title and a SupportActionLambda2 callback, and
 * Divider calls separate the entries. This class's index and the callback's actionIndex are
 * separate numberings: section 1 uses actions 5 and 6.
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SupportFragment

class SupportScreenContent(
    val fragment: SupportFragment,
    val index: Int
) {
    @Composable
    operator fun invoke() {
        when (index) {
            0 -> {
                // Declaring a local composable and calling it once draws the same items as writing
                // them inline, as section 1 does.
                @Composable
                fun content() {
                    // run makes the fragment the receiver, so calls such as SupportItem and
                    // Divider can resolve against it without a prefix.
                    fragment.run {
                        SupportItem(
                            R.drawable.ic_mobile_48,
                            "常見問題",
                            remember(fragment) { SupportActionLambda2(fragment, 0) }
                        )
                        Divider()
                        SupportItem(
                            R.drawable.ic_reading_48,
                            "操作手冊",
                            remember(fragment) { SupportActionLambda2(fragment, 1) }
                        )
                        Divider()
                        SupportItem(
                            R.drawable.ic_clock_48,
                            fragment.getString(R.string.support_history),
                            remember(fragment) { SupportActionLambda2(fragment, 2) }
                        )
                        Divider()
                        SupportItem(
                            R.drawable.ic_healthcare_48,
                            "資料診斷與修復",
                            remember(fragment) { SupportActionLambda2(fragment, 3) }
                        )
                        Divider()
                        SupportItem(
                            R.drawable.ic_app_48,
                            fragment.getString(R.string.about),
                            remember(fragment) { SupportActionLambda2(fragment, 4) }
                        )
                    }
                }
                content()
            }
            // Action 5 opens the service terms, and action 6 reaches the default branch of
            // SupportActionLambda2, which opens the privacy policy.
            1 -> fragment.run {
                SupportItem(
                    R.drawable.ic_terms_48,
                    fragment.getString(R.string.terms),
                    remember(fragment) { SupportActionLambda2(fragment, 5) }
                )
                Divider()
                SupportItem(
                    R.drawable.ic_with_privacy_48,
                    fragment.getString(R.string.privacy_policy),
                    remember(fragment) { SupportActionLambda2(fragment, 6) }
                )
            }
            else -> {
                // The Column places the two screens one above the other in call order.
                Column {
                    fragment.SupportScreen()
                    fragment.TermsScreen()
                }
            }
        }
    }
}
