/*
 * Carries a replacement timestamp, a cutoff and a selector into a Function1. When invoked with an
 * SQLiteConnection, it runs the matching clamp statement and returns whatever that statement
 * method returns.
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


import tw.zallevia.voler.database.footprints.FootprintsDao_Impl;

/** Room transaction actions, chosen by {@code selector}. */
public final class TimestampClampAction implements Function1 {
    public final int selector; public final int newValue; public final int cutoff;
    public TimestampClampAction(int newValue, int cutoff, int selector) { this.selector = selector; this.newValue = newValue; this.cutoff = cutoff; }

    @Override
    public final Object invoke(Object connection) {
// Selector 0 runs the bookmarks update built by BookmarksDao_Impl.clampFutureTimestamps, and any
// other value runs the footprints version. Both take newValue first, then cutoff.
switch(selector){
case 0: return BookmarksDao_Impl.clampFutureTimestampsQuery(newValue, cutoff, (SQLiteConnection) connection);
default: return FootprintsDao_Impl.runClampFutureTimestamps(newValue, cutoff, (SQLiteConnection) connection);
}

    }
}
