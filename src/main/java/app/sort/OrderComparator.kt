package app.sort

import tw.zallevia.voler.database.binding.Binding

/** Orders records by their order field; kind 5 orders bindings. */
class OrderComparator(private val kind: Int) : Comparator<Binding> {
    override fun compare(a: Binding, b: Binding): Int = a.order.compareTo(b.order)
}
