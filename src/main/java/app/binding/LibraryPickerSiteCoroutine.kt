package app.binding

import tw.zallevia.voler.customViews.LibraryPickerView
import tw.zallevia.voler.database.binding.Binding

/**
 * Selects the site of [siteRef] in [view], refreshes the picker and reports
 * the site id to the view's site-change listener.
 *
 * @return null when the view has no site-change listener.
 */
suspend fun selectLibrarySite(view: LibraryPickerView, siteRef: Binding): Unit? {
    val siteId = siteRef.siteId
    selectSite(view, siteId)
    siteRef.siteId
    updateBellIcon(view)

    // The listener gets the id after the selection and bell refresh. A Unit or null result tells
    // callers whether a listener was called.
    val callback = view.onSiteChanged
    if (callback != null) {
        callback.invoke(siteRef.siteId)
        return Unit
    }
    return null
}
