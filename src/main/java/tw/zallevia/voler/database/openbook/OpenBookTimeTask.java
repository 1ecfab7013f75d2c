package tw.zallevia.voler.database.openbook;

import kotlin.jvm.functions.Function1;

import androidx.sqlite.SQLiteConnection;

/**
 * Carries only an id. Mode 0 reads the pending event with that id and any other value deletes it.
 */
public final class OpenBookTimeTask implements Function1 {
    // 0 queries by id, any other value deletes by id
    public final int mode;
    public final long id;

    /**
     * Arguments are (id, mode), so the id comes first.
     */
    public OpenBookTimeTask(long j, int i) {
        this.mode = i;
        this.id = j;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        long j = this.id;
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (i) {
            case 0:
                return OpenBookPendingEventDao_Impl.queryById(j, connection);
            default:
                return OpenBookPendingEventDao_Impl.executeDeleteById(j, connection);
        }
    }
}
