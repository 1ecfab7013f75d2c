package tw.zallevia.voler.database.openbook;

import kotlin.jvm.functions.Function1;

import androidx.sqlite.SQLiteConnection;

/**
 * Both modes pass the same number and time, so the query and the delete select the same expired or
 * max-retried rows.
 */
public final class OpenBookIdTask implements Function1 {
    // 0 queries, any other value deletes
    public final int mode;
    public final int number;
    public final long time;

    /**
     * Argument order is (number, mode, time), with mode in the middle.
     */
    public OpenBookIdTask(int i, int i2, long j) {
        this.mode = i2;
        this.number = i;
        this.time = j;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (this.mode) {
            case 0:
                return OpenBookPendingEventDao_Impl.queryExpiredOrMaxRetried(this.number, this.time, connection);
            default:
                return OpenBookPendingEventDao_Impl.executeDeleteExpiredOrMaxRetried(this.number, this.time, connection);
        }
    }
}
