/*
 * Holds an account, book and page-index triple plus a selector. When invoked with an
 * SQLiteConnection, it runs one of four three-string statements against either the bookmarks table
 * or the pending open-book events.
 */
package tw.zallevia.voler.database.bookmarks;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl;

/** Room transaction actions, chosen by {@code selector}. */
public final class BookmarkQueryAction implements Function1 {
    public final int selector; public final String accountId; public final String bookId; public final String pageIndex;
    public BookmarkQueryAction(String accountId, String bookId, String pageIndex, int selector) { this.selector = selector; this.accountId = accountId; this.bookId = bookId; this.pageIndex = pageIndex; }

    @Override
    public final Object invoke(Object connection) {
// BookmarksDao_Impl builds selector 0 for delete and 1 for getByChapter. Selector 2 reads a
// pending event by its key, and any other value deletes one.
switch(selector){
case 0: return BookmarksDao_Impl.deleteRow(accountId, bookId, pageIndex, (SQLiteConnection) connection);
case 1: return BookmarksDao_Impl.queryByChapter(accountId, bookId, pageIndex, (SQLiteConnection) connection);
case 2: return OpenBookPendingEventDao_Impl.getByEventKeyBody(accountId, bookId, pageIndex, (SQLiteConnection) connection);
// The delete call's result, if any, is dropped and null is returned, so invoke still yields an
// Object.
default: OpenBookPendingEventDao_Impl.deleteByEventKeyBody(accountId, bookId, pageIndex, (SQLiteConnection) connection); return null;
}

    }
}
