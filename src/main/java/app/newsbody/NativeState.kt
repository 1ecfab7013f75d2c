/*
 * Content state wrapping one NativeDocument; toString prints the document.
 */
package app.newsbody

/** 原生模式的內容狀態。 */
data class NativeState(
    val document: NativeDocument,
) : ContentState() {
    override fun toString(): String = "Native(document=$document)"
}
