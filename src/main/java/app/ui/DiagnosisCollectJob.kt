/*
 * Suspends while collecting the view model's publicResult flow, handing each value to a
 * FlowForwarder built with index 4.
 */
package app.ui

import app.epub.web.FlowForwarder
import tw.zallevia.voler.fragments.DiagnosisFragment

internal suspend fun diagnosisCollectJob(fragment: DiagnosisFragment) {
    val publicResult = fragment.viewModel.publicResult
    publicResult.collect(FlowForwarder(fragment, 4))
}
