/*
 * A LinkBinding holding a series string; prints as Series(series=…).
 */
package app.sync

internal data class SeriesLink(val series: String) : LinkBinding() {
    override fun toString(): String = "Series(series=$series)"
}
