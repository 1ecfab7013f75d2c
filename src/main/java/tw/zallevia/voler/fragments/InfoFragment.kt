/*
 * Shows a site information screen whose sections are shown or hidden according to the shared
 * SiteFeatures instance, and whose rows can be tapped. onCreate keeps the "siteId" argument.
 * onCreateView inflates the layout, checks that each needed child exists and wraps them in a
 * CustomBindingViews. onViewCreated then applies visibility and attaches click listeners through
 * that binding, so it relies on onCreateView having run first, which the fragment lifecycle order
 * gives.
 */
package tw.zallevia.voler.fragments

import infobinding.CustomBindingViews
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import state.SiteFeatures
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import app.ui.NavigationClickListener
import androidx.viewbinding.ViewBindings

class InfoFragment : Fragment() {
    /**
     * Set only in onCreateView; the getter below throws a NullPointerException if it is read
     * before then.
     */
    private var _binding: CustomBindingViews? = null
    private val binding get() = _binding!!
    var siteId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The string template turns a missing "siteId" entry into the literal text "null"
            // rather than a null value; siteId stays null only when no arguments bundle was given.
            siteId = "${it.getString("siteId")}"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_sites_info, container, false)
        // id always names the view being looked up, so when a lookup fails the exception below
        // reports the first missing child; for example, if badgeIcon is absent the chain stops
        // with id equal to R.id.badgeIcon.
        var id = R.id.headerView
        // The header view only has to exist; it is not kept in the binding.
        if (ViewBindings.findChildViewById<HeaderView>(view, R.id.headerView) != null) {
            id = R.id.loginLayout
            val loginLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.loginLayout)
            if (loginLayout != null) {
                id = R.id.badgeIcon
                val badgeIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.badgeIcon)
                if (badgeIcon != null) {
                    id = R.id.guestLayout
                    val guestLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.guestLayout)
                    if (guestLayout != null) {
                        id = R.id.firstLayout
                        val firstLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.firstLayout)
                        if (firstLayout != null) {
                            id = R.id.secondLayout
                            val secondLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.secondLayout)
                            if (secondLayout != null) {
                                id = R.id.alertIcon
                                val alertIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.alertIcon)
                                if (alertIcon != null) {
                                    id = R.id.thirdLayout
                                    val thirdLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.thirdLayout)
                                    if (thirdLayout != null) {
                                        // The root is cast to FrameLayout, so the layout's top
                                        // element has to be one.
                                        _binding = CustomBindingViews(
                                            view as FrameLayout,
                                            loginLayout,
                                            badgeIcon,
                                            guestLayout,
                                            firstLayout,
                                            secondLayout,
                                            alertIcon,
                                            thirdLayout
                                        )
                                        return binding.root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val features = SiteFeatures.instance
        // These two layouts use GONE so hidden sections take no space, while the icons below use
        // INVISIBLE so they keep their place.
        binding.guestLayout.visibility = if (features.guestLayoutVisible)
            View.VISIBLE else View.GONE
        binding.secondLayout.visibility = if (features.secondLayoutVisible)
            View.VISIBLE else View.GONE

        val iconFeatures = SiteFeatures.instance
        binding.badgeIcon.visibility = if (iconFeatures.badgeVisible) View.VISIBLE else View.INVISIBLE
        binding.alertIcon.visibility = if (iconFeatures.alertVisible) View.VISIBLE else View.INVISIBLE

        // Each row gets its own NavigationClickListener, built with this fragment and a distinct
        // index: 0, 1 or 2.
        binding.firstLayout.setOnClickListener(NavigationClickListener(this, 0))
        binding.thirdLayout.setOnClickListener(NavigationClickListener(this, 1))
        binding.loginLayout.setOnClickListener(NavigationClickListener(this, 2))
    }
}
