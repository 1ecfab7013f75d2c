/*
 * Shows a form with a button, a loading spinner and two text input fields. onCreateView inflates
 * the layout, checks that every expected view exists, and stores the button, spinner and both edit
 * fields in an ImportBindingViews holder. onViewCreated then makes a button tap run a TaskRunner
 * built with this fragment.
 */
package tw.zallevia.voler.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.core2.TaskRunner
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import formbinding.ImportBindingViews
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView

/**
 * Form screen with a button, a loading spinner and two text fields. Their views are kept in a
 * ImportBindingViews holder instead of a generated binding.
 */
class ImportBindingFragment : Fragment() {
    /**
     * Assigned at the end of onCreateView; onViewCreated reads it with !!, so it must run after a
     * successful onCreateView.
     */
    var binding: ImportBindingViews? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): View? {
        val view = inflater.inflate(2131492960, container, false)
        // Builds the exception thrown for the first child id that cannot be found, naming its
        // resource.
        val missingView = { id: Int ->
            NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id))
        }
        val buttonId = 2131296791
        val buttonView = ViewBindings.findChildViewById<RegularButtonView>(view, buttonId)
            ?: throw missingView(buttonId)
        val spinnerId = 2131296792
        val spinnerView = ViewBindings.findChildViewById<LoadingSpinnerView>(view, spinnerId)
            ?: throw missingView(spinnerId)
        val inputId = 2131296982
        val inputView = ViewBindings.findChildViewById<TextInputEditText>(view, inputId)
            ?: throw missingView(inputId)
        val confirmId = 2131296983
        val confirmView = ViewBindings.findChildViewById<TextInputEditText>(view, confirmId)
            ?: throw missingView(confirmId)
        // The two TextInputLayout wrappers are checked for presence only and are not stored in the
        // holder.
        val layoutId = 2131296984
        ViewBindings.findChildViewById<TextInputLayout>(view, layoutId)
            ?: throw missingView(layoutId)
        val secondLayoutId = 2131296985
        ViewBindings.findChildViewById<TextInputLayout>(view, secondLayoutId)
            ?: throw missingView(secondLayoutId)

        // The layout root must be a FrameLayout, or this cast throws.
        val frame = view as FrameLayout
        val holder = ImportBindingViews()
        holder.button = buttonView
        holder.spinner = spinnerView
        holder.inputField = inputView
        holder.confirmField = confirmView
        binding = holder
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        val b = binding!!
        // Each tap builds a new TaskRunner with this fragment and 14, then invokes it.
        b.button.setOnClickListener { TaskRunner(this, 14)() }
    }
}
