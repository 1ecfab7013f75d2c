/*
 * Value holding account, sequence number, site and book ids; equality compares all four.
 */
package app.sync

data class OpenBookAcknowledgement(
    val accountId: String,
    val seqNo: Long,
    val siteId: String,
    val bookId: String,
)
