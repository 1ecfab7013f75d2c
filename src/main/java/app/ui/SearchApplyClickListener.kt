/*
 * Resets the country and city selections that the search dialog shares, then redraws the filter
 * rows from that same shared state.
 */
package app.ui

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.fragments.SearchFragment

/** Clears both selections and rebuilds the facet rows. */
class SearchApplyClickListener(
    private val selectedCountryId: Ref.ObjectRef<Any?>,
    private val selectedCityId: Ref.ObjectRef<Any?>,
    private val resultLayout: LinearLayout,
    private val items: List<*>,
    private val searchFragment: SearchFragment,
    private val pendingDistrictId: Ref.ObjectRef<Any?>,
    private val selectionMap: LinkedHashMap<String, Any?>,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        selectedCountryId.element = null
        selectedCityId.element = null
        // The Refs themselves are passed, not their values, so the rebuilt rows read and later
        // change the same selection; the pending district and selectionMap are left as they are.
        SearchFragment.renderFilterOptions(
            resultLayout, items, searchFragment,
            selectedCountryId, selectedCityId, pendingDistrictId,
            selectionMap, dialog,
        )
    }
}
