package app.ui

import app.paging.ItemKeySelector
import tw.zallevia.voler.fragments.BookshelfFragment

/**
 * Mode 0 and every other mode build the same list, a header item followed by one row per item, and
 * differ only in the renderer variant and key selector code passed in.
 */
class BookshelfListContent(
    val mode: Int,
    val viewModel: h2.c_2,
    val fragment: BookshelfFragment
) : d6.l_2 {

    override fun invoke(receiver: Any?): Any? {
        val scope = receiver as G.h_2
        when (mode) {
            0 -> {
                val itemsScope = BookCountItemRenderer(fragment, 0)
                G.h_2.U(scope, c0.a_2(-2146152937, itemsScope, true))
                val state = viewModel
                // The row count comes from the current value of state.c, so the rows match the
                // state at this moment; any other value type there throws ClassCastException.
                val count = (state.c.value as app.viewport2.B_2).b()
                val keyFactory = ItemKeySelector(21)
                val keyLambda = d2.S_2(3, keyFactory, state)
                val itemRenderer = CollectionItemsRenderer(0, state, fragment)
                G.h_2.V(scope, count, keyLambda, c0.a_2(-1480167968, itemRenderer, true))
                return O5.r.a
            }
            else -> {
                val itemsScope = BookCountItemRenderer(fragment, 1)
                G.h_2.U(scope, c0.a_2(1265251605, itemsScope, true))
                val state = viewModel
                val count = (state.c.value as app.viewport2.B_2).b()
                val keyFactory = ItemKeySelector(20)
                val keyLambda = d2.S_2(3, keyFactory, state)
                val itemRenderer = CollectionItemsRenderer(1, state, fragment)
                G.h_2.V(scope, count, keyLambda, c0.a_2(-812803554, itemRenderer, true))
                return O5.r.a
            }
        }
    }
}
