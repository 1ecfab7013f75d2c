/*
 * Request keyed by site account id, printed as Send(...).
 */
package app.announcement

data class SendRequest(val siteAccountId: String) {
    override fun toString(): String = "Send(siteAccountId=$siteAccountId)"
}
