/*
 * A property reference whose get reads composeLayoutDirection from its receiver; a receiver that
 * isn't a ComposeHostView makes the cast throw.
 */
package app.epub.web

import kotlin.jvm.internal.PropertyReference0Impl

class LayoutDirectionProperty(
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : PropertyReference0Impl(receiver, owner, name, signature, flags) {
    override fun get(): Any? = (receiver as ComposeHostView).composeLayoutDirection
}
