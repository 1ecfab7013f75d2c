/*
 * Collects the shared rental repository's requestGate flow and forwards each value to the
 * bookshelf ViewModel through a FlowForwarder; the Nothing return type means it never returns
 * normally.
 */
package app.book

import app.epub.web.FlowForwarder
import app.sync.RentalSyncRepository

suspend fun collectFlow(viewModel: BookshelfViewModel): Nothing {
    val repository: RentalSyncRepository = RentalSyncRepository.Companion.getInstance()
    repository.requestGate.collect(FlowForwarder(viewModel, 10))
}
