/*
 * Hosts a diagnosis screen built in Compose inside a fragment, plus an optional full-screen
 * repair-check overlay. onCreateView inflates the layout and checks its required children.
 * onViewCreated then sets the Compose content, ties backCallback to the view lifecycle, launches
 * diagnosisCollectJob and starts loading if nothing has loaded yet. showOverlay turns backCallback
 * on or off and replaces a ComposeView attached to the activity's content root; onDestroyView
 * calls it with null before dropping the binding.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.controller.ChangeNotifier
import ui.binding.ComposeBinding
import app.announcement.FragmentComposeLambda
import app.ui.FragmentContentLambda
import androidx.compose.runtime.currentComposer
import app.ui.diagnosisCollectJob
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import androidx.viewbinding.ViewBindings
import app.book.CaptchaStateNone
import app.book.LibraryViewModel
import app.book.RepairCheckViewModel

class DiagnosisFragment : Fragment() {

    /**
     * Set in onCreate from the fragment's own viewModelStore, so it outlives view recreation;
     * reading it before onCreate throws.
     */
    lateinit var viewModel: LibraryViewModel

    /**
     * Non-null only between onCreateView and onDestroyView, which is why onViewCreated can use !!.
     */
    var binding: ComposeBinding? = null
    /**
     * The overlay currently added to the activity's content, or null when none is shown.
     */
    var overlayView: ComposeView? = null

    // 在 Fragment 層級統一攔截後退鍵（當 RepairCheckScreen 顯示時啟用）
    val backCallback = ChangeNotifier(8, this, false)

    /**
     * Passing null removes any overlay and turns the callback off. Passing a model replaces the
     * existing overlay rather than stacking a second one.
     */
    fun showOverlay(repairViewModel: RepairCheckViewModel?) {
        val show = repairViewModel != null
        val callback = this.backCallback
        callback.setActive(show)
        // The old view is detached first so at most one overlay is ever attached.
        this.overlayView?.let {
            val parent = it.parent
            (parent as? ViewGroup)?.removeView(it)
        }
        this.overlayView = null
        repairViewModel?.let { rvm ->
            // The overlay is stacked above the activity's root content view
            val content = this.activity?.findViewById<ViewGroup>(
                    android.R.id.content)?.getChildAt(0) as? ViewGroup ?: return
            // If there is no activity or the content root has no ViewGroup child, the method
            // returns here without adding a new overlay.
            ComposeView(content.context).apply {
                // Elevation scales with screen density: at density 2.0 this is 200 px, lifting the
                // overlay above siblings with lower translationZ.
                translationZ = resources.displayMetrics.density * 100
                setContent { FragmentComposeLambda(3, rvm, this@DiagnosisFragment).invoke(currentComposer, 0) }
                // -1 is MATCH_PARENT for both width and height, so the overlay covers the whole
                // content view.
                content.addView(this, ViewGroup.LayoutParams(-1, -1))
                overlayView = this
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(
                this.viewModelStore,
                this.defaultViewModelProviderFactory,
                this.defaultViewModelCreationExtras
        ).get(LibraryViewModel::class)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val inflatedView = inflater.inflate(R.layout.fragment_diagnosis, container, false)
        // Id reported when a required child view is missing
        var missingId = R.id.compose_view
        // missingId is updated before each lookup, so the exception names the first required view
        // that was not found.
        val findViewInChildren = ViewBindings.findChildViewById<View>(inflatedView, R.id.compose_view)
        val composeView = findViewInChildren as ComposeView?
        if (composeView != null) {
            missingId = R.id.headerView
            val findViewInChildren2 = ViewBindings.findChildViewById<View>(inflatedView, R.id.headerView)
            val headerView = findViewInChildren2 as HeaderView?
            if (headerView != null) {
                // The layout root must be a FrameLayout; any other root type fails this cast.
                val root = inflatedView as FrameLayout
                binding = ComposeBinding(
                        root,
                        composeView
                )
                return root
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = inflatedView.getResources().getResourceName(missingId)
        throw NullPointerException(
                "Missing required view with ID: " + resourceName
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The overlay lives in the activity's view tree, not this fragment's, so it must be
        // removed here or it would stay on screen.
        this.showOverlay(null)
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.composeView.setContent { FragmentContentLambda(this, 5).invoke(currentComposer, 0) }
        // Registered with the view lifecycle owner, so the callback is dropped automatically when
        // the view is destroyed.
        this.requireActivity().onBackPressedDispatcher.addCallback(
                this.getViewLifecycleOwner(),
                this.backCallback
        )
        this.getViewLifecycleOwner().lifecycleScope.launch { diagnosisCollectJob(this@DiagnosisFragment) }
        // Only the CaptchaStateNone status triggers loading; any other status keeps the view
        // model's existing state across view recreation.
        if (viewModel.status.value is CaptchaStateNone) {
            viewModel.startLoading()
        }
    }
}
