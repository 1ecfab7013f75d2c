/*
 * Loads a publisher's book summary through the repository, stores its total in the fragment, and
 * fills in the header title from the response. The fragment supplies the site and publisher ids
 * and receives the results.
 */
package app.ui

import app.telsaren.BookRepository
import tw.zallevia.voler.fragments.BookPublisherFragment
import tw.zallevia.voler.protocols.TclPublisherBooksPayloadItem

class PublisherTitleLoader(
    private val repository: BookRepository,
    private val fragment: BookPublisherFragment
) {
    suspend fun load() {
        val response = repository.getPublisherBooks(
            fragment.siteId,
            fragment.publisherId,
            1,
            1
        ) as TclPublisherBooksPayloadItem?

        fragment.total.value = response?.total

        val publisherName = response?.publisherName
        // An already-set name is kept; the header is updated only when the fragment has no name
        // and the response supplies a non-empty one.
        if (fragment.publisherName.length > 0 || publisherName == null || publisherName.length == 0) {
            return
        }

        fragment.publisherName = publisherName
        fragment.binding?.headerView?.setTitle(publisherName)
    }
}
