/*
 * Displays an introduction text passed in the "intro" argument. onCreate stores the text,
 * onCreateView checks that the text view and header exist and builds an IntroBinding, and
 * onViewCreated copies the text into the view.
 */
package tw.zallevia.voler.fragments

import ui.binding.IntroBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import androidx.viewbinding.ViewBindings

class IntroFragment : Fragment() {
    private var _binding: IntroBinding? = null
    private val binding get() = _binding!!
    /**
     * lateinit, so it must be assigned from the arguments before onViewCreated reads it; a missing
     * "intro" key is stored as the text "null".
     */
    private lateinit var intro: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            intro = "${it.getString("intro")}"
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_intro, container, false)
        // Holds the id being checked, so the exception below names whichever view is missing.
        var id = R.id.introText
        val introText = ViewBindings.findChildViewById<TextView>(view, R.id.introText)
        if (introText != null) {
            id = R.id.introHeaderView
            if (ViewBindings.findChildViewById<HeaderView>(view, R.id.introHeaderView) != null) {
                _binding = IntroBinding(view as FrameLayout, introText, 10)
                return binding.root
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.introText.text = intro
    }
}
