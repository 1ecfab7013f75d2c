/*
 * Wraps an XML resource parser, reading float attributes with fallbacks and collecting the
 * changing-configuration flags of each TypedArray it reads.
 */
package app.vector

import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import parser.ParserBuffer
import util.AttributeHelper

internal data class AndroidVectorParser(
    val xmlParser: XmlResourceParser,
    var config: Int = 0
) {
    internal val buffer = ParserBuffer(19, false).also { it.floats = FloatArray(64) }

    internal fun readFloat(
        array: TypedArray,
        name: String,
        index: Int,
        default: Float
    ): Float {
        // The array is read only when the parser has the named attribute; otherwise the default
        // comes back unchanged.
        val fValue = if (AttributeHelper.hasAttribute(xmlParser, name)) {
            array.getFloat(index, default)
        } else {
            default
        }
        addConfig(array.changingConfigurations)
        return fValue
    }

    internal fun addConfig(changingConfigurations: Int) {
        // A bitwise OR only ever adds flags, so config 0b01 combined with 0b10 becomes 0b11.
        this.config = config or changingConfigurations
    }
}
