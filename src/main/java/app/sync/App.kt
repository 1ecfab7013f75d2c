/*
 * Describes a binding source that wraps another source and keeps a fallback URL.
 */
package app.sync

data class App(
    val link: BindingSource,
    val fallbackUrl: String
) : BindingSource()
