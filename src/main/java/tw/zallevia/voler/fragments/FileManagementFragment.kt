/*
 * Hosts a Compose screen for file management backed by StorageViewModel. onCreate gets the view
 * model from the fragment's own store. onCreateView checks that the layout has the ComposeView and
 * a header view, and onViewCreated sets FileManagementContent as the compose content.
 */
package tw.zallevia.voler.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.ui.FileManagementContent
import ui.binding.ComposeBinding
import tw.zallevia.voler.customViews.HeaderView
import app.book.StorageViewModel

class FileManagementFragment : Fragment() {
    var binding: ComposeBinding? = null
    lateinit var viewModel: StorageViewModel

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from the fragment's own store, default factory and creation extras, so the
        // instance belongs to this fragment and survives view recreation.
        val factory = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )
        val inst = factory[StorageViewModel::class.java]
        viewModel = inst
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View? {
        val view = inflater.inflate(2131492959, container, false)
        // The id variable follows the lookup in progress, so the exception below names the first
        // id that was missing.
        var id = 2131296724
        val idx = ViewBindings.findChildViewById<ComposeView>(view, id)
        if (idx != null) {
            id = 2131296725
            // The header view only has to exist; it is not kept in the binding.
            if (ViewBindings.findChildViewById<HeaderView>(view, id) != null) {
                val fl = view as FrameLayout
                binding = ComposeBinding(fl, idx)
                return fl
            }
        }
        // Reached when either view is missing, using the id that failed.
        throw java.lang.NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        // Requires the binding from onCreateView, so this must run between onCreateView and
        // onDestroyView.
        b.composeView.setContent { FileManagementContent(this, 1)() }
    }
}
