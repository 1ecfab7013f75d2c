/*
 * Binds two string arguments and a selector into a Function1. When invoked with an
 * SQLiteConnection, it runs one of four static two-string queries from the binding, bookmarks and
 * footprints DAOs and returns that query's result unchanged.
 */
package tw.zallevia.voler.database.binding;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


import tw.zallevia.voler.database.bookmarks.BookmarksDao_Impl;
import tw.zallevia.voler.database.bookshelf.BookshelfDao_Impl;
import tw.zallevia.voler.database.footprints.FootprintsDao_Impl;

/** Room transaction actions, chosen by {@code selector}. */
public final class DaoTransactionAction implements Function1 {
    public final int selector; public final String firstArg; public final String secondArg;
    public DaoTransactionAction(String firstArg, String secondArg, int selector) { this.selector = selector; this.firstArg = firstArg; this.secondArg = secondArg; }

    @Override
    public final Object invoke(Object connection) {
// Selector 0 runs countTask and 1 runs getBySiteTask. Selector 2 runs the bookmark query that
// BookmarksDao_Impl.getById relies on, passing accountId then bookId. Any other value, for example
// 3 or -1, runs FootprintsDao_Impl.runGetById.
switch(selector){
case 0: return BindingDao_Impl.countTask(firstArg, secondArg, (SQLiteConnection) connection);
case 1: return BindingDao_Impl.getBySiteTask(firstArg, secondArg, (SQLiteConnection) connection);
case 2: return BookmarksDao_Impl.queryById(firstArg, secondArg, (SQLiteConnection) connection);
default: return FootprintsDao_Impl.runGetById(firstArg, secondArg, (SQLiteConnection) connection);
}

    }
}
