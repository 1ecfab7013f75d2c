/*
 * Holds a fetch outcome: a success flag, an optional customer error, and whether a global dialog
 * handled it.
 */
package tw.zallevia.voler.cores

import tw.zallevia.voler.security.CustomerErrorPresentation

data class RentingListFetchResult(
    val success: Boolean,
    val customerError: CustomerErrorPresentation? = null,
    // true if the error was already handled by a global dialog
    val handledByGlobalDialog: Boolean = false
)
