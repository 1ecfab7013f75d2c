/*
 * Runs when invoked to toggle a search filter option, then redraws the filter rows. Selecting the
 * option that is already chosen clears it instead. The Refs, selection map and dialog are shared
 * with SearchFragment's static helpers, so each call sees the state left by earlier ones. For kind
 * 1, a year that has just been selected and is not yet in selectionMap also starts a coroutine on
 * the fragment's lifecycle scope to load that facet.
 */
package app.ui

import android.app.Dialog
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tw.zallevia.voler.fragments.SearchFragment

/**
 * Toggles a facet selection and rebuilds the facet rows; [kind] selects the facet handled.
 */
class SearchFilterAction private constructor(
    private val queryHolder: FilterOption,
    private val selectedRef: Ref.ObjectRef<Any?>,
    private val selectionMap: MutableMap<String, Any?>,
    private val tempRef: Ref.ObjectRef<Any?>,
    private val searchFragment: SearchFragment,
    private val dialog: Dialog,
    private val resultLayout: LinearLayout,
    private val items: List<*>,
    private val pendingRef: Ref.ObjectRef<Any?>,
    private val kind: Int
) : () -> Unit {

    /**
     * Fixes kind at 1, the year branch.
     */
    constructor(
        queryHolder: FilterOption,
        selectedRef: Ref.ObjectRef<Any?>,
        selectionMap: MutableMap<String, Any?>,
        tempRef: Ref.ObjectRef<Any?>,
        searchFragment: SearchFragment,
        dialog: Dialog,
        resultLayout: LinearLayout,
        items: List<*>,
        pendingRef: Ref.ObjectRef<Any?>
    ) : this(
        queryHolder, selectedRef, selectionMap, tempRef, searchFragment,
        dialog, resultLayout, items, pendingRef, 1
    )

    /**
     * Takes the same values in another order plus an explicit kind, and passes them to the primary
     * constructor in its own order.
     */
    constructor(
        selectedRef: Ref.ObjectRef<Any?>,
        queryHolder: FilterOption,
        resultLayout: LinearLayout,
        items: List<*>,
        searchFragment: SearchFragment,
        tempRef: Ref.ObjectRef<Any?>,
        pendingRef: Ref.ObjectRef<Any?>,
        selectionMap: MutableMap<String, Any?>,
        dialog: Dialog,
        kind: Int
    ) : this(
        queryHolder, selectedRef, selectionMap, tempRef, searchFragment,
        dialog, resultLayout, items, pendingRef, kind
    )

    override fun invoke() {
        when (kind) {
            0 -> {
                // Toggle: if the option id is 5 and 5 is already selected, the selection becomes
                // null; otherwise it becomes 5.
                selectedRef.element =
                    if (selectedRef.element == queryHolder.id) null else queryHolder.id
                SearchFragment.renderFilterOptions(
                    resultLayout, items, searchFragment,
                    selectedRef, tempRef, pendingRef, selectionMap, dialog,
                )
            }
            1 -> {
                // With a null year the action does nothing at all, not even the redraw.
                val other = queryHolder.year
                if (other != null) {
                    val newValue = if (selectedRef.element == other) null else other
                    selectedRef.element = newValue
                    // newValue equals the year only when it was just selected, not when it was
                    // cleared.
                    if (newValue == other) {
                        // Load the facet only the first time it gets selected
                        if (!selectionMap.containsKey(other)) {
                            // tempRef is set before launching, so both loadFacet and the redraw
                            // below get the year being loaded.
                            tempRef.element = other
                            searchFragment.lifecycleScope.launch {
                                SearchFragment.loadFacet(
                                    searchFragment, other, selectionMap,
                                    tempRef, dialog, resultLayout, items, pendingRef, selectedRef,
                                )
                            }
                        }
                    }
                    // In this branch the Refs reach renderFilterOptions in the order pendingRef,
                    // selectedRef, tempRef, so selectedRef fills a different parameter than in the
                    // other kinds.
                    SearchFragment.renderFilterOptions(
                        resultLayout, items, searchFragment,
                        pendingRef, selectedRef, tempRef, selectionMap, dialog,
                    )
                }
            }
            // Kinds 0 and 2 and any other value run the same toggle and redraw; they differ only
            // in the Refs bound at construction.
            2 -> {
                selectedRef.element =
                    if (selectedRef.element == queryHolder.id) null else queryHolder.id
                SearchFragment.renderFilterOptions(
                    resultLayout, items, searchFragment,
                    selectedRef, tempRef, pendingRef, selectionMap, dialog,
                )
            }
            else -> {
                selectedRef.element =
                    if (selectedRef.element == queryHolder.id) null else queryHolder.id
                SearchFragment.renderFilterOptions(
                    resultLayout, items, searchFragment,
                    selectedRef, tempRef, pendingRef, selectionMap, dialog,
                )
            }
        }
    }
}
