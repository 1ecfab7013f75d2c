/*
 * Implements ReadingDao over Room for Reading rows looked up by rentalSeqNo and startTimestamp.
 * Public methods wrap their work in a block for DBUtil.performBlocking: ReadingTask carries add
 * and update, and ReadingKeyTask carries delete and get. Those blocks call back into the static
 * helpers here. Writes run writable inside a transaction; reads run read-only without one. Inserts
 * and updates use two adapters built once in the constructor; the other statements are prepared,
 * bound, stepped and closed in finally.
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


import app.telsaren.TypeDispatcher;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class ReadingDao_Impl implements ReadingDao {
    /**
     * The database that every public method passes to performBlocking.
     */
    private final RoomDatabase __db;
    private final EntityInsertAdapter<Reading> __insertAdapterOfReading;
    private final EntityDeleteOrUpdateAdapter<Reading> __updateAdapterOfReading;

    public ReadingDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // INSERT OR IGNORE drops a row that would break a constraint without raising an error, so
        // add reports nothing in that case.
        this.__insertAdapterOfReading = new EntityInsertAdapter<Reading>() { // from class: tw.zallevia.voler.database.reading.ReadingDao_Impl.1
            @Override // androidx.room.EntityInsertAdapter
            public String createQuery() {
                return "INSERT OR IGNORE INTO `Reading` (`rentalSeqNo`,`startTimestamp`,`lastUpdateTimestamp`,`countSeconds`) VALUES (?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertAdapter
            public void bind(SQLiteStatement statement, Reading value) {
                // The four values bind through bindLong in the column order of the INSERT;
                // countSeconds widens from int.
                statement.bindLong(1, value.getRentalSeqNo());
                statement.bindLong(2, value.getStartTimestamp());
                statement.bindLong(3, value.getLastUpdateTimestamp());
                statement.bindLong(4, value.getCountSeconds());
            }
        };
        this.__updateAdapterOfReading = new EntityDeleteOrUpdateAdapter<Reading>() { // from class: tw.zallevia.voler.database.reading.ReadingDao_Impl.2
            @Override // androidx.room.EntityDeleteOrUpdateAdapter
            public String createQuery() {
                // Rows are matched on rentalSeqNo and startTimestamp, and those two columns are
                // set to the same values. Only lastUpdateTimestamp and countSeconds can change. OR
                // ABORT rolls back the statement on a constraint clash.
                return "UPDATE OR ABORT `Reading` SET `rentalSeqNo` = ?,`startTimestamp` = ?,`lastUpdateTimestamp` = ?,`countSeconds` = ? WHERE `rentalSeqNo` = ? AND `startTimestamp` = ?";
            }

            @Override // androidx.room.EntityDeleteOrUpdateAdapter
            public void bind(SQLiteStatement statement, Reading value) {
                statement.bindLong(1, value.getRentalSeqNo());
                statement.bindLong(2, value.getStartTimestamp());
                statement.bindLong(3, value.getLastUpdateTimestamp());
                statement.bindLong(4, value.getCountSeconds());
                // Positions 5 and 6 repeat the match values. For Reading(7, 1000, 1500, 30) the
                // binds are 7, 1000, 1500, 30, 7, 1000, rewriting row (7, 1000).
                statement.bindLong(5, value.getRentalSeqNo());
                statement.bindLong(6, value.getStartTimestamp());
            }
        };
    }

    /**
     * Static entry that forwards a connection to the full-table query.
     */
    public static List getAllQuery(SQLiteConnection connection) {
        return getAllInTransaction(connection);
    }

    /**
     * Called by ReadingTask in mode 0, the mode add passes.
     */
    public static Object addInTransaction(ReadingDao_Impl readingDao_Impl, Reading reading, SQLiteConnection connection) {
        return readingDao_Impl.insertReading(reading, connection);
    }

    /**
     * Called by ReadingTask for any other mode; update passes 1.
     */
    public static Object updateInTransaction(ReadingDao_Impl readingDao_Impl, Reading reading, SQLiteConnection connection) {
        return readingDao_Impl.updateReading(reading, connection);
    }

    /**
     * Called by ReadingKeyTask in mode 0, which delete passes.
     */
    public static Object deleteQuery(long j, long j2, SQLiteConnection connection) {
        return deleteInTransaction(j, j2, connection);
    }

    /**
     * Called by ReadingKeyTask for non-zero modes; get passes 1.
     */
    public static Reading getQuery(long j, long j2, SQLiteConnection connection) {
        return getInTransaction(j, j2, connection);
    }

    /**
     * Removes the row matching both values. No changed-row count is read, so a missing row goes
     * unreported.
     */
    private static Object deleteInTransaction(long rentalSeqNo, long startTimestamp, SQLiteConnection connection) {
        SQLiteStatement compileStatement = connection.prepare("DELETE FROM reading  WHERE rentalSeqNo = ? AND startTimestamp = ?");
        try {
            compileStatement.bindLong(1, rentalSeqNo);
            compileStatement.bindLong(2, startTimestamp);
            compileStatement.step();
            return null;
        } finally {
            compileStatement.close();
        }
    }

    /**
     * Returns every Reading ordered by ascending startTimestamp; an empty table gives an empty
     * list.
     */
    private static List<Reading> getAllInTransaction(SQLiteConnection connection) {
        SQLiteStatement compileStatement = connection.prepare("SELECT * FROM reading ORDER BY startTimestamp");
        try {
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "rentalSeqNo");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "startTimestamp");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "lastUpdateTimestamp");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "countSeconds");
            ArrayList arrayList = new ArrayList();
            while (compileStatement.step()) {
                // countSeconds is read as a long and narrowed to int, keeping only its low 32
                // bits.
                arrayList.add(new Reading(compileStatement.getLong(columnIndexOrThrow), compileStatement.getLong(columnIndexOrThrow2), compileStatement.getLong(columnIndexOrThrow3), (int) compileStatement.getLong(columnIndexOrThrow4)));
            }
            return arrayList;
        } finally {
            compileStatement.close();
        }
    }

    /**
     * Reads at most the first matching row and returns null when step finds none, so callers must
     * handle a null Reading.
     */
    private static Reading getInTransaction(long rentalSeqNo, long startTimestamp, SQLiteConnection connection) {
        Reading reading;
        SQLiteStatement compileStatement = connection.prepare("SELECT * FROM reading WHERE rentalSeqNo = ? AND startTimestamp = ?");
        try {
            compileStatement.bindLong(1, rentalSeqNo);
            compileStatement.bindLong(2, startTimestamp);
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "rentalSeqNo");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "startTimestamp");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "lastUpdateTimestamp");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(compileStatement, "countSeconds");
            if (compileStatement.step()) {
                reading = new Reading(compileStatement.getLong(columnIndexOrThrow), compileStatement.getLong(columnIndexOrThrow2), compileStatement.getLong(columnIndexOrThrow3), (int) compileStatement.getLong(columnIndexOrThrow4));
            } else {
                reading = null;
            }
            return reading;
        } finally {
            compileStatement.close();
        }
    }

    private Object insertReading(Reading reading, SQLiteConnection connection) {
        this.__insertAdapterOfReading.insert(connection, reading);
        return null;
    }

    private Object updateReading(Reading reading, SQLiteConnection connection) {
        this.__updateAdapterOfReading.handle(connection, reading);
        return null;
    }

    @Override // tw.zallevia.voler.database.reading.ReadingDao
    public void add(Reading reading) {
        // getClass throws NullPointerException for a null Reading before the database is touched.
        reading.getClass();
        // Mode 0 routes ReadingTask to addInTransaction.
        DBUtil.performBlocking(this.__db, false, true, new ReadingTask(this, reading, 0));
    }

    @Override // tw.zallevia.voler.database.reading.ReadingDao
    public void delete(long rentalSeqNo, long startTimestamp) {
        // Mode 0 deletes; the values keep the rentalSeqNo, startTimestamp order that the helper
        // binds.
        DBUtil.performBlocking(this.__db, false, true, new ReadingKeyTask(rentalSeqNo, startTimestamp, 0));
    }

    @Override // tw.zallevia.voler.database.reading.ReadingDao
    public Reading get(long rentalSeqNo, long startTimestamp) {
        // Mode 1 loads, and the result is null when no row matches.
        return (Reading) DBUtil.performBlocking(this.__db, true, false, new ReadingKeyTask(rentalSeqNo, startTimestamp, 1));
    }

    @Override // tw.zallevia.voler.database.reading.ReadingDao
    public List<Reading> getAll() {
        // Read-only without a transaction. The block is a TypeDispatcher, and its result is cast
        // to List.
        return (List) DBUtil.performBlocking(this.__db, true, false, new TypeDispatcher(17));
    }

    @Override // tw.zallevia.voler.database.reading.ReadingDao
    public void update(Reading reading) {
        reading.getClass();
        // Mode 1 routes ReadingTask to updateInTransaction, which drops the value handle returns,
        // so an unmatched update is silent.
        DBUtil.performBlocking(this.__db, false, true, new ReadingTask(this, reading, 1));
    }

    public static List<Class<?>> getRequiredConverters() {
        // Returns the shared immutable empty list.
        return Collections.EMPTY_LIST;
    }
}
