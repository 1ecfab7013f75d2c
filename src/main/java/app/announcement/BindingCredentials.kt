/*
 * Account identity used for binding, with optional login account and password.
 */
package app.announcement

data class BindingCredentials(
    val siteAccountId: String,
    val loginAccountId: String?,
    val sitePassword: String?,
)
