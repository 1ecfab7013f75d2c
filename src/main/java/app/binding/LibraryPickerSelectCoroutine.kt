package app.binding

import tw.zallevia.voler.customViews.LibraryPickerView
import tw.zallevia.voler.database.binding.Binding

/**
 * Shows the name of the picked [binding], selects its site in [view],
 * refreshes the picker and reports the site id to the view's site-change
 * listener.
 */
suspend fun selectLibrary(view: LibraryPickerView, binding: Binding) {
    // The name label is set before selectSite suspends, so it shows the picked site at once.
    bindingOf(view).siteNameView.setText(binding.siteName)
    val siteId = binding.siteId
    selectSite(view, siteId)
    binding.siteId
    updateBellIcon(view)

    // With no listener the site still changes and nothing is reported.
    val callback = view.onSiteChanged
    if (callback != null) {
        callback.invoke(binding.siteId)
    }
}
