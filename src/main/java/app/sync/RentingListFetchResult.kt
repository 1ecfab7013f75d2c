/*
 * Carries the outcome of a renting-list fetch. The optional fields default to no error, not
 * dialog-handled, an empty cleanup result and online.
 */
package app.sync

import app.apikey.ErrorPresentation
import app.repair.StorageCleanupResult

data class RentingListFetchResult(
    val success: Boolean,
    val customerError: ErrorPresentation? = null,
    val handledByGlobalDialog: Boolean = false,
    val orphans: StorageCleanupResult = StorageCleanupResult.EMPTY,
    val isOffline: Boolean = false,
)
