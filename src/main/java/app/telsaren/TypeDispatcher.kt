package app.telsaren

import androidx.sqlite.SQLiteConnection
import tw.zallevia.voler.database.binding.BindingDao_Impl
import tw.zallevia.voler.database.bookshelf.BookshelfDao_Impl
import tw.zallevia.voler.database.categories.CategoriesDao_Impl
import tw.zallevia.voler.database.chateaux.ChateauxDao_Impl
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl
import tw.zallevia.voler.database.reading.ReadingDao_Impl

/**
 * Runs the operation chosen by get; any code not listed, negatives included, falls to
 * ReadingDao_Impl.queryAll.
 */
class TypeDispatcher(val get: Int) : (Any?) -> Any? {

    /**
     * Codes that cast throw ClassCastException on a wrong type; code 5 yields null instead.
     */
    override fun invoke(value: Any?): Any? = when (get) {
        0 -> Unit
        // Gives two lowercase hex digits, zero-padded: a byte of 10 gives 0a and -1 gives ff.
        1 -> "%02x".format(value as Byte)
        2 -> (value as Sequence<*>).iterator()
        3 -> value
        4 -> value == null
        5 -> value as? q6.r
        6 -> BindingDao_Impl.queryAll(value as SQLiteConnection)
        7 -> BindingDao_Impl.deleteAll(value as SQLiteConnection)
        8 -> BookshelfDao_Impl.queryAll(value as SQLiteConnection)
        9 -> BookshelfDao_Impl.deleteAll(value as SQLiteConnection)
        10 -> CategoriesDao_Impl.queryAll(value as SQLiteConnection)
        11 -> CategoriesDao_Impl.deleteAll(value as SQLiteConnection)
        12 -> ChateauxDao_Impl.queryAll(value as SQLiteConnection)
        13 -> ChateauxDao_Impl.deleteAll(value as SQLiteConnection)
        14 -> ChateauxDao_Impl.queryCount(value as SQLiteConnection)
        15 -> OpenBookPendingEventDao_Impl.queryAll(value as SQLiteConnection)
        16 -> OpenBookPendingEventDao_Impl.deleteAll(value as SQLiteConnection)
        else -> ReadingDao_Impl.queryAll(value as SQLiteConnection)
    }
}
