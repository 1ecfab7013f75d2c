/*
 * Turns an ActivityLogs entity and its DAO into the block that performBlocking runs, choosing at
 * invoke time between the DAO's static update and add helpers. ActivityLogsDao_Impl builds it with
 * mode 0 in update and mode 1 in add, the reverse of the numbering ReadingTask uses.
 */
package tw.zallevia.voler.database.reading;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;


import tw.zallevia.voler.database.activityLogs.ActivityLogs;

public final class ActivityLogsTask implements Function1 {
    // 0 updates, any other value adds
    public final int mode;
    public final ActivityLogsDao_Impl dao;
    public final ActivityLogs logs;

    public ActivityLogsTask(ActivityLogsDao_Impl activityLogsDao_Impl, ActivityLogs activityLogs, int i) {
        this.mode = i;
        this.dao = activityLogsDao_Impl;
        this.logs = activityLogs;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        ActivityLogsDao_Impl activityLogsDao_Impl = this.dao;
        ActivityLogs activityLogs = this.logs;
        switch (i) {
            case 0:
                // The incoming object is cast to SQLiteConnection. The helper's null result
                // becomes the block's result.
                return ActivityLogsDao_Impl.updateInTransaction(activityLogsDao_Impl, activityLogs, (SQLiteConnection) obj);
            default:
                return ActivityLogsDao_Impl.addInTransaction(activityLogsDao_Impl, activityLogs, (SQLiteConnection) obj);
        }
    }
}
