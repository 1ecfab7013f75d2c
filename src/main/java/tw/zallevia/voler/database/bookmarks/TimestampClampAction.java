package tw.zallevia.voler.database.bookmarks;

import app.function.UnaryFunction;

import sql.DbConnection;

import tw.zallevia.voler.database.footprints.FootprintsDao_Impl;

/** Room transaction actions, chosen by {@code selector}. */
public final class TimestampClampAction implements UnaryFunction {
    /**
     * newValue and cutoff are forwarded to both targets in constructor order, not the DAO
     * interface order.
     */
    public final int selector; public final int newValue; public final int cutoff;
    public TimestampClampAction(int newValue, int cutoff, int selector) { this.selector = selector; this.newValue = newValue; this.cutoff = cutoff; }

    @Override
    public final Object invoke(Object connection) {
// Selector 0 clamps bookmarks. Every other value clamps footprints.
switch(selector){
case 0: return BookmarksDao_Impl.clampFutureTimestampsQuery(newValue, cutoff, (DbConnection) connection);
default: return FootprintsDao_Impl.runClampFutureTimestamps(newValue, cutoff, (DbConnection) connection);
}

    }
}
