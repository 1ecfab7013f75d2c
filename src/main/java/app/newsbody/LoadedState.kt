/*
 * View state wrapping one TclNewsBodyItem; toString prints the item.
 */
package app.newsbody

import tw.zallevia.voler.protocols.TclNewsBodyItem

/** 新聞內文已載入的狀態。 */
data class LoadedState(
    val news: TclNewsBodyItem,
) : ViewState() {
    override fun toString(): String = "Loaded(news=$news)"
}
