/*
 * A BindingSource that wraps another BindingSource, and compares by it.
 */
package app.sync

internal data class OpenAppLink(val link: BindingSource) : BindingSource()
