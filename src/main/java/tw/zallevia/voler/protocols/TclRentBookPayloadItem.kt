/*
 * A rental outcome: the transaction type and its effective and expiry timestamps, plus an optional
 * prompt and warning.
 */
package tw.zallevia.voler.protocols

data class TclRentBookPayloadItem(
    val transactionType: String,
    val effectiveTimestamp: Long,
    val expiryTimestamp: Long,
    val prompt: String?,
    val warning: String?
)
