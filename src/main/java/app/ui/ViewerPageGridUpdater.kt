/*
 * Counts pages on Dispatchers.IO, then shows either the empty view or the grid. The grid is set up
 * at once if the list already has a valid layout, or else after its next layout.
 */
package app.ui

import app.image.PdfPageThumbnailProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.fragments.ViewerPageGridFragment

class ViewerPageGridUpdater(
    private val fragment: ViewerPageGridFragment,
    private val pageSource: PdfPageThumbnailProvider
) {
    suspend fun update() {
        val pageCount = withContext(Dispatchers.IO) { pageSource.countPages() }
        // If binding is null when the count returns, nothing is shown or set up.
        fragment.binding?.let { binding ->
            val recycler = binding.recyclerView
            // Counts of zero or less show the empty view; 8 is View.GONE and 0 is View.VISIBLE.
            if (pageCount <= 0) {
                recycler.setVisibility(8)
                binding.emptyView.visibility = 0
                return
            }
            recycler.setVisibility(0)
            binding.emptyView.visibility = 8
            // Set the grid up only once the list has a valid layout
            if (recycler.isLaidOut && !recycler.isLayoutRequested) {
                fragment.binding?.let {
                    fragment.setupGrid(pageSource, pageCount)
                }
            } else {
                // Otherwise ViewerLayoutListener is registered with the same count in place of an
                // immediate setup.
                recycler.addOnLayoutChangeListener(
                    ViewerLayoutListener(fragment, pageSource, pageCount)
                )
            }
        }
    }
}
