/*
 * Error detail with a numeric status and an optional ban expiry timestamp as Long.
 */
package tw.zallevia.voler.protocols

data class TclError(
    val status: Int,
    val banExpirationTimestamp: Long?
)
