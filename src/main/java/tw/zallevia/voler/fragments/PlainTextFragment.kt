/*
 * Shows a title and a body of text taken from the fragment's arguments: onCreate copies them into
 * title and text, onCreateView builds an IntroBinding over the inflated layout, and onViewCreated
 * writes them into the header and the text view. The arguments must be set before onViewCreated,
 * or the uninitialized properties throw when read.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import ui.binding.IntroBinding
import androidx.viewbinding.ViewBindings

import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView

class PlainTextFragment : Fragment() {

    var binding: IntroBinding? = null
    lateinit var title: String
    lateinit var text: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 從 arguments 拿資料
        arguments?.run {
            // The string template turns a missing argument into the text "null" instead of leaving
            // the property uninitialized.
            title = "${getString("title")}"
            text = "${getString("text")}"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_plain_text, container, false)
        // Either required child that is absent raises a NullPointerException naming its resource.
        val description = ViewBindings.findChildViewById<TextView>(view, R.id.frgmPlainText_description)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.frgmPlainText_description)
            )
        val headerView = ViewBindings.findChildViewById<HeaderView>(view, R.id.frgmPlainText_headerView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.frgmPlainText_headerView)
            )

        return IntroBinding(
            view as FrameLayout,
            description,
            headerView,
            3
        ).also {
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (binding!!.header as HeaderView).setTitle(title)

        // Copied to a local first because inside apply, text refers to the TextView's own property
        // and would shadow this fragment's field.
        val textValue = text
        (binding!!.contentView as TextView).apply {
            text = textValue
        }
    }
}
