package tw.zallevia.voler.database.bookmarks;

import app.function.UnaryFunction;

import sql.DbConnection;

import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl;

/** Room transaction actions, chosen by {@code selector}. */
public final class BookmarkQueryAction implements UnaryFunction {
    /**
     * Field names follow the bookmark columns. Selectors 2 and up pass the same three strings by
     * position to the pending-event queries.
     */
    public final int selector; public final String accountId; public final String bookId; public final String pageIndex;
    public BookmarkQueryAction(String accountId, String bookId, String pageIndex, int selector) { this.selector = selector; this.accountId = accountId; this.bookId = bookId; this.pageIndex = pageIndex; }

    @Override
    public final Object invoke(Object connection) {
// 0 deletes a bookmark, 1 reads one bookmark and 2 queries pending events. 3 and any other value
// delete pending events.
switch(selector){
case 0: return BookmarksDao_Impl.deleteRow(accountId, bookId, pageIndex, (DbConnection) connection);
case 1: return BookmarksDao_Impl.queryByChapter(accountId, bookId, pageIndex, (DbConnection) connection);
case 2: return OpenBookPendingEventDao_Impl.queryByEventKey(accountId, bookId, pageIndex, (DbConnection) connection);
default: return OpenBookPendingEventDao_Impl.executeDeleteByEventKey(accountId, bookId, pageIndex, (DbConnection) connection);
}

    }
}
