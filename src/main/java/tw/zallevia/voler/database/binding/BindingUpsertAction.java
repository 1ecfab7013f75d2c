/*
 * Captures eight column values at construction and forwards them to
 * BindingDao_Impl.updateNonCredentialColumnsTask once invoked with an SQLiteConnection. The
 * connection is whatever the caller of invoke supplies, so the instance can be run as a database
 * block.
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


public final class BindingUpsertAction implements Function1 {
    public final String primaryKey; public final String secondaryKey; public final String rankValue; public final String startIndex; public final Integer endIndex; public final int timestamp; public final int label; public final Long tagText;
    public BindingUpsertAction(String primaryKey, String secondaryKey, String rankValue, String startIndex, Integer endIndex, int timestamp, int label, Long tagText) { this.primaryKey=primaryKey; this.secondaryKey=secondaryKey; this.rankValue=rankValue; this.startIndex=startIndex; this.endIndex=endIndex; this.timestamp=timestamp; this.label=label; this.tagText=tagText; }

    @Override
    public final Object invoke(Object connection) {
// The argument order here differs from the constructor order: endIndex, timestamp, label and
// tagText come before rankValue and startIndex. Any change to either parameter list must keep this
// mapping in step with the callee's parameters.
return BindingDao_Impl.updateNonCredentialColumnsTask(primaryKey, secondaryKey, endIndex, timestamp, label, tagText, rankValue, startIndex, (SQLiteConnection) connection);

    }
}
