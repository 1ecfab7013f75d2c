package app.binding

import tw.zallevia.voler.customViews.LibraryPickerView

/**
 * Selects the site with [siteId] in [view], then refreshes the picker.
 */
suspend fun loadLibrary(view: LibraryPickerView, siteId: String) {
    // The bell update runs only after the site switch completes.
    selectSite(view, siteId)
    updateBellIcon(view)
}
