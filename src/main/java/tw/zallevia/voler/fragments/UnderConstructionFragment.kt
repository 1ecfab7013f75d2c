/*
 * Shows a static placeholder screen: onCreate registers the fragment for options menu callbacks
 * and onCreateView inflates and returns the layout.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import tw.zallevia.voler.R

class UnderConstructionFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_under_construction, container, false)
            ?: throw NullPointerException("rootView")
        // The cast throws ClassCastException unless the layout's root view is a FrameLayout.
        return root as FrameLayout
    }
}
