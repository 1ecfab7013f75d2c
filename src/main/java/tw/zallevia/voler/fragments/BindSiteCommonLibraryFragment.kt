/*
 * Lists released library sites and marks which ones the current account is bound to. onCreateView
 * inflates the layout and resolves the completion button and five site sections into the binding
 * by hand, throwing with the resource name of the first view it can't find. onViewCreated runs
 * only when accountState holds a user ID: it reads released sites from the DAO, asks
 * bindingRepository about each one, and publishes the models and the bound count on the view
 * model. Two observers tied to the view lifecycle pass those values to dispatchers, and the
 * completion button pops the back stack.
 */
package tw.zallevia.voler.fragments

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import app.book.LibraryViewModel2
import app.announcement.ActionDispatcher
import app.collections.CallbackDispatcher
import tw.zallevia.voler.databinding.ComponentRegionSiteSectionBinding as SiteItemBinding
import tw.zallevia.voler.databinding.FragmentBindSiteCommonLibraryBinding
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.RegularButtonView
import tw.zallevia.voler.models.SiteBindingModel

class BindSiteCommonLibraryFragment : Fragment() {
    /**
     * Set only in onCreateView and cleared in onDestroyView, so the `!!` in onViewCreated depends
     * on onCreateView having returned normally.
     */
    internal var binding : FragmentBindSiteCommonLibraryBinding? = null
    /**
     * viewModels() scopes the view model to this fragment, so modelListNotification and
     * bindingCount outlive a recreated view.
     */
    internal val viewModel : LibraryViewModel2 by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bind_site_common_library, container, false)
        // missingId always holds the ID being looked up, so the first lookup that returns null
        // leaves its ID here for the exception at the end.
        var missingId = 2131296444
        // Each lookup runs only if the previous one succeeded; any null falls through to the
        // throw.
        val bindButton = ViewBindings.findChildViewById<RegularButtonView>(view, missingId)
        if (bindButton != null) {
            missingId = 2131296547
            val firstView = ViewBindings.findChildViewById<View>(view, missingId)
            if (firstView != null) {
                // All five sections bind with the same item binding type, so they share one child
                // layout.
                val firstItem = SiteItemBinding.bind(firstView)
                missingId = 2131296676
                val secondView = ViewBindings.findChildViewById<View>(view, missingId)
                if (secondView != null) {
                    val secondItem = SiteItemBinding.bind(secondView)
                    missingId = 2131296976
                    val thirdView = ViewBindings.findChildViewById<View>(view, missingId)
                    if (thirdView != null) {
                        val thirdItem = SiteItemBinding.bind(thirdView)
                        missingId = 2131296995
                        val fourthView = ViewBindings.findChildViewById<View>(view, missingId)
                        if (fourthView != null) {
                            val fourthItem = SiteItemBinding.bind(fourthView)
                            missingId = 2131297210
                            val fifthView = ViewBindings.findChildViewById<View>(view, missingId)
                            if (fifthView != null) {
                                val fifthItem = SiteItemBinding.bind(fifthView)
                                // The binding constructor takes the FrameLayout root, the button,
                                // then the five item bindings in this order.
                                val root = view as FrameLayout
                                binding = FragmentBindSiteCommonLibraryBinding(root, bindButton, firstItem, secondItem, thirdItem, fourthItem, fifthItem)
                                return root
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val app = viewModel.app
        // defaultSite is the current userIdLive value; when it is null nothing is published, and
        // the observers see only what the view model already held.
        val defaultSite = app.accountState.userIdLive.value
        if (defaultSite != null) {
            val chateauxDao = app.chateauxDatabase.chateauxDao()
            val bindingRepository = app.bindingRepository
            val context: Context? = TaiwanCloudLibraryApplication.instance
            // FLAG_DEBUGGABLE is a bit in applicationInfo.flags and is tested with a bitwise and;
            // a null application instance counts as not debuggable.
            val isDebuggable = context != null && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            // Debug and release builds both list the released libraries
            val releaseList = if (isDebuggable) chateauxDao.getRelease() else chateauxDao.getRelease()
            // For example, three released sites with mappings for two give a count of 2 and a list
            // of three models, two flagged true.
            var boundCount = 0

            val modelListNotification = mutableListOf<SiteBindingModel>()
            releaseList.forEach { model ->
                val mapping = bindingRepository.getBySite(defaultSite, model.id)
                // A non-null result from getBySite for this user and site id means bound; the
                // site's fields are copied into SiteBindingModel with that flag last.
                if (mapping != null) {
                    boundCount += 1
                    modelListNotification.add(SiteBindingModel(model.id, model.order, model.name, model.region, model.profile, true))
                }
                else {
                    modelListNotification.add(SiteBindingModel(model.id, model.order, model.name, model.region, model.profile, false))
                }
            }

            // LiveData value assignments must happen on the main thread, where onViewCreated runs.
            viewModel.modelListNotification.value = modelListNotification
            viewModel.bindingCount.value = boundCount
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the old
        // binding isn't reached.
        viewModel.modelListNotification.observe(viewLifecycleOwner) { notBindingList ->
            ActionDispatcher(6, this, this)(notBindingList)
        }

        viewModel.bindingCount.observe(viewLifecycleOwner) { count ->
            CallbackDispatcher(this, 20)(count)
        }

        // Completion only pops the back stack; nothing is saved here.
        binding!!.bindSiteCompletionButton.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the references to the destroyed view tree while the fragment instance may remain.
        binding = null
    }
}
