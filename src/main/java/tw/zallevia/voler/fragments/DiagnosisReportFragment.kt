/*
 * Shows a text report in a Compose view. The text comes from the "reportText" fragment argument.
 * onCreateView inflates the layout and requires both the compose view and the header view, failing
 * with the missing view's resource name. onViewCreated then builds the content from that argument.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.compose.runtime.currentComposer
import app.announcement.FragmentComposeLambda
import ui.binding.ComposeBinding
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import androidx.viewbinding.ViewBindings

class DiagnosisReportFragment : Fragment() {

    /**
     * Holds the views only while the fragment's view exists; cleared in onDestroyView.
     */
    var binding: ComposeBinding? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val inflatedView = inflater.inflate(R.layout.fragment_diagnosis_report, container, false)
        // Id reported when a required child view is missing
        var missingId = R.id.reportComposeView
        val findViewInChildren = ViewBindings.findChildViewById<View>(inflatedView, R.id.reportComposeView)
        val composeView = findViewInChildren as ComposeView?
        if (composeView != null) {
            missingId = R.id.reportHeaderView
            val findViewInChildren2 = ViewBindings.findChildViewById<View>(inflatedView, R.id.reportHeaderView)
            val headerView = findViewInChildren2 as HeaderView?
            if (headerView != null) {
                // The root must be a FrameLayout or this cast throws.
                val root = inflatedView as FrameLayout
                binding = ComposeBinding(
                        root,
                        composeView
                )
                return root
            }
        }
        // Reached only when a required view was not found.
        val resourceName = inflatedView.getResources().getResourceName(missingId)
        throw NullPointerException(
                "Missing required view with ID: " + resourceName
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing it avoids holding views after the view is destroyed.
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to an empty string when there are no arguments or the "reportText" key is
        // absent, so the content never receives null.
        this.binding!!.composeView.setContent { FragmentComposeLambda(4, this.getArguments()?.getString("reportText") ?: "", this).invoke(currentComposer, 0) }
    }
}
