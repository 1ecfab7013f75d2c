/*
 * Describes a binding source that carries only a URL.
 */
package app.sync

data class Web(
    val url: String,
) : BindingSource()
