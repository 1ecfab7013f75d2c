package app.telsaren

import androidx.sqlite.SQLiteConnection
import tw.zallevia.voler.database.binding.BindingDao_Impl
import tw.zallevia.voler.database.chateaux.ChateauxDao_Impl
import tw.zallevia.voler.database.reading.ReadingDao_Impl

/**
 * Runs the operation chosen by get; any code not listed, negatives included, falls to
 * ReadingDao_Impl.getAllQuery.
 */
class TypeDispatcher(val get: Int) : (Any?) -> Any? {

    /**
     * Codes that cast throw ClassCastException on a wrong type.
     */
    override fun invoke(value: Any?): Any? = when (get) {
        0 -> Unit
        // Gives two lowercase hex digits, zero-padded: a byte of 10 gives 0a and -1 gives ff.
        1 -> "%02x".format(value as Byte)
        2 -> (value as Sequence<*>).iterator()
        3 -> value
        4 -> value == null
        // 5 (a coroutines type's cast), 8 to 11, 15 and 16 (the bookshelf, categories and open-book
        // tables' queries) are built by nothing, and their targets stand in no file.
        6 -> BindingDao_Impl.getAllTask(value as SQLiteConnection)
        7 -> BindingDao_Impl.deleteAllTask(value as SQLiteConnection)
        12 -> ChateauxDao_Impl.runGetAll(value as SQLiteConnection)
        13 -> ChateauxDao_Impl.runGetRelease(value as SQLiteConnection)
        14 -> ChateauxDao_Impl.runDeleteAll(value as SQLiteConnection)
        else -> ReadingDao_Impl.getAllQuery(value as SQLiteConnection)
    }
}
