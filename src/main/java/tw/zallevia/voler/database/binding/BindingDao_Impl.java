/*
 * Implements the Binding data-access interface on Room's connection-based API. Each DAO operation
 * hands a callback to DBUtil.performBlocking, with reads flagged read-only and outside a
 * transaction, and writes flagged writable and inside a transaction. The callbacks shown here
 * reach private methods through public static task wrappers. Whole-row writes go through four
 * adapters that the constructor builds once and every call shares. Counts, lookups and the
 * conditional updates and deletes prepare their own SQL, bind each argument (null as SQL NULL),
 * step it and close it in a finally block. The conditional writes return the changed-row count, so
 * a caller can tell whether the expected stored values still matched.
 */
package tw.zallevia.voler.database.binding;

import app.telsaren.TypeDispatcher;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BindingDao_Impl implements BindingDao {
    private final RoomDatabase roomDatabase;
    /**
     * Both insert adapters share one column list and bind order. insertAdapter uses INSERT OR
     * IGNORE, so a row that clashes with an existing key is skipped silently. insertAdapterReplace
     * uses INSERT OR REPLACE, which removes the clashing row and inserts the new one.
     */
    private final EntityInsertAdapter insertAdapter;
    private final EntityInsertAdapter insertAdapterReplace;
    /**
     * Both adapters match a row by the accountId and siteId pair. Their handle calls therefore
     * affect only the row with that key, or no row when the key is absent.
     */
    private final EntityDeleteOrUpdateAdapter deleteAdapter;
    private final EntityDeleteOrUpdateAdapter updateAdapter;

    /**
     * Static entry point for the deleteIfUnchanged lambda. The arguments stay in the SQL
     * placeholder order, and the result is the number of rows the delete removed.
     */
    public static Integer deleteIfUnchangedTask(String accountId, String siteId, String siteAccountId, String loginAccountId, String sitePassword, SQLiteConnection _connection) {
        return deleteIfUnchangedBindings(accountId, siteId, siteAccountId, loginAccountId, sitePassword, _connection);
    }

    /**
     * Runs as a write: performBlocking with read-only false and transaction true, through
     * BindingDaoAction type 0. The callback returns null, so nothing comes back. Because the
     * insert adapter uses INSERT OR IGNORE, a Binding whose key already exists leaves the stored
     * row as it was and raises no error.
     */
    public final void add(Binding binding) {
        DBUtil.performBlocking(this.roomDatabase, false, true, new BindingDaoAction(this, binding, 0));
    }

    /**
     * Runs as a read: read-only true and no transaction. The callback's result is cast to Integer
     * and unboxed, so a null result would throw instead of counting as 0.
     */
    public final int count(String accountId, String siteId) {
        return ((Integer) DBUtil.performBlocking(this.roomDatabase, true, false, new DaoTransactionAction(accountId, siteId, 0))).intValue();
    }

    /**
     * Type 3 lands in BindingDaoAction's default branch, which calls deleteTask. Only the
     * Binding's accountId and siteId are bound, so its other field values do not affect which row
     * is removed.
     */
    public final void delete(Binding binding) {
        DBUtil.performBlocking(this.roomDatabase, false, true, new BindingDaoAction(this, binding, 3));
    }

    /**
     * Uses the same write flags as the other mutating methods (not read-only, inside a
     * transaction), so the removal commits or rolls back as one unit.
     */
    public final void deleteAll() {
        DBUtil.performBlocking(this.roomDatabase, false, true, new TypeDispatcher(7));
    }

    /**
     * Compare-and-delete. The row is removed only if its stored credentials still equal the three
     * given values. A result of 0 tells the caller that nothing matched, either because the key is
     * absent or because a credential changed in the meantime. The lambda forwards the arguments
     * unchanged to deleteIfUnchangedTask.
     */
    public final int deleteIfUnchanged(String accountId, String siteId, String siteAccountId, String loginAccountId, String sitePassword) {
        return ((Integer) DBUtil.performBlocking(this.roomDatabase, false, true, _connection -> deleteIfUnchangedTask(accountId, siteId, siteAccountId, loginAccountId, sitePassword, (SQLiteConnection) _connection))).intValue();
    }

    /**
     * Read-only call that returns every binding of one account, sorted by the order column. An
     * accountId with no rows yields an empty list, not null.
     */
    public final List<Binding> get(String accountId) {
        return (List) DBUtil.performBlocking(this.roomDatabase, true, false, _connection -> BindingDao_Impl.getTask(accountId, (SQLiteConnection) _connection));
    }

    /**
     * Read-only and outside a transaction, like the other lookups. The untyped result is cast to
     * List without a check.
     */
    public final List<Binding> getAll() {
        return (List) DBUtil.performBlocking(this.roomDatabase, true, false, new TypeDispatcher(6));
    }

    /**
     * Returns null when no row has this account and site. The cast to Binding accepts that null.
     */
    public final Binding getBySite(String accountId, String siteId) {
        return (Binding) DBUtil.performBlocking(this.roomDatabase, true, false, new DaoTransactionAction(accountId, siteId, 1));
    }

    /**
     * The lambda reorders the arguments into new values, then key, then expected values. This
     * matches the SQL, whose SET placeholders come before its WHERE placeholders. The result is
     * the changed-row count, 0 when the key is absent or any expected credential differs.
     */
    public final int replaceCredentialsIfUnchanged(String accountId, String siteId, String expectedSiteAccountId, String expectedLoginAccountId, String expectedSitePassword, String newSiteAccountId, String newLoginAccountId, String newSitePassword) {
        return ((Integer) DBUtil.performBlocking(this.roomDatabase, false, true, _connection -> replaceCredentialsIfUnchangedTask(newSiteAccountId, newLoginAccountId, newSitePassword, accountId, siteId, expectedSiteAccountId, expectedLoginAccountId, expectedSitePassword, (SQLiteConnection) _connection))).intValue();
    }

    /**
     * Type 2 routes to updateTask and the UPDATE OR ABORT adapter. A Binding whose key matches no
     * row changes nothing, and the row count is not reported back.
     */
    public final void update(Binding binding) {
        DBUtil.performBlocking(this.roomDatabase, false, true, new BindingDaoAction(this, binding, 2));
    }

    /**
     * Hands the arguments to BindingUpsertAction in the order siteName, token, accountId, siteId,
     * expiration, order, syncTimestamp, boundAt. updateNonCredentialColumnsTask instead takes the
     * key last, so the two orders differ. The boxed Integer result is unboxed on return.
     */
    public final int updateNonCredentialColumns(String accountId, String siteId, String siteName, String token, Integer expiration, int order, int syncTimestamp, Long boundAt) {
        return ((Integer) DBUtil.performBlocking(this.roomDatabase, false, true, new BindingUpsertAction(siteName, token, accountId, siteId, expiration, order, syncTimestamp, boundAt))).intValue();
    }

    /**
     * Type 1 routes to the INSERT OR REPLACE adapter. A stored row with the same key is replaced
     * as a whole, so every column takes the Binding's value, nulls included, and nothing from the
     * old row is kept.
     */
    public final void upsert(Binding binding) {
        DBUtil.performBlocking(this.roomDatabase, false, true, new BindingDaoAction(this, binding, 1));
    }

    /**
     * Builds each adapter once. Each bind method fills placeholders by 1-based index in the column
     * order of its createQuery string. A column added to the SQL must therefore get a bind call at
     * the same position, or every later index shifts.
     */
    public BindingDao_Impl(RoomDatabase database) {
        this.roomDatabase = database;
        this.insertAdapter = new EntityInsertAdapter<Binding>() {
            public final String createQuery() {
                return "INSERT OR IGNORE INTO `Binding` (`accountId`,`siteId`,`siteName`,`siteAccountId`,`sitePassword`,`token`,`expiration`,`order`,`syncTimestamp`,`loginAccountId`,`boundAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Each nullable field binds SQL NULL when absent. order and syncTimestamp are
            // primitive ints, so they always bind a number, widened to long. For example,
            // expiration 3600 binds the long 3600 at index 7, while a null expiration binds NULL
            // there.
            public final void bind(SQLiteStatement statement, Binding binding) {
                if (binding.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, binding.getAccountId());
                }
                if (binding.getSiteId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, binding.getSiteId());
                }
                if (binding.getSiteName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, binding.getSiteName());
                }
                if (binding.getSiteAccountId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, binding.getSiteAccountId());
                }
                if (binding.getSitePassword() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, binding.getSitePassword());
                }
                if (binding.getToken() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, binding.getToken());
                }
                if (binding.getExpiration() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) binding.getExpiration().intValue());
                }
                statement.bindLong(8, (long) binding.getOrder());
                statement.bindLong(9, (long) binding.getSyncTimestamp());
                if (binding.getLoginAccountId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, binding.getLoginAccountId());
                }
                if (binding.getBoundAt() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, binding.getBoundAt().longValue());
                }
            }
        };
        // Same column list and binding as insertAdapter; only the conflict clause differs. With
        // REPLACE, a clash on the key deletes the old row and inserts this Binding in its place.
        this.insertAdapterReplace = new EntityInsertAdapter<Binding>() {
            public final String createQuery() {
                return "INSERT OR REPLACE INTO `Binding` (`accountId`,`siteId`,`siteName`,`siteAccountId`,`sitePassword`,`token`,`expiration`,`order`,`syncTimestamp`,`loginAccountId`,`boundAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            public final void bind(SQLiteStatement statement, Binding binding) {
                if (binding.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, binding.getAccountId());
                }
                if (binding.getSiteId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, binding.getSiteId());
                }
                if (binding.getSiteName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, binding.getSiteName());
                }
                if (binding.getSiteAccountId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, binding.getSiteAccountId());
                }
                if (binding.getSitePassword() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, binding.getSitePassword());
                }
                if (binding.getToken() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, binding.getToken());
                }
                if (binding.getExpiration() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) binding.getExpiration().intValue());
                }
                statement.bindLong(8, (long) binding.getOrder());
                statement.bindLong(9, (long) binding.getSyncTimestamp());
                if (binding.getLoginAccountId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, binding.getLoginAccountId());
                }
                if (binding.getBoundAt() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, binding.getBoundAt().longValue());
                }
            }
        };
        // Binds only the two key fields. If either is null it binds NULL, and because NULL = NULL
        // is not true in SQL, such a Binding deletes nothing.
        this.deleteAdapter = new EntityDeleteOrUpdateAdapter<Binding>() {
            public final String createQuery() {
                return "DELETE FROM `Binding` WHERE `accountId` = ? AND `siteId` = ?";
            }

            public final void bind(SQLiteStatement statement, Binding binding) {
                if (binding.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, binding.getAccountId());
                }
                if (binding.getSiteId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, binding.getSiteId());
                }
            }
        };
        // UPDATE OR ABORT stops the statement on a constraint conflict, and the error propagates
        // out of the write transaction. Indices 1 to 11 follow the same column order as the insert
        // adapters.
        this.updateAdapter = new EntityDeleteOrUpdateAdapter<Binding>() {
            public final String createQuery() {
                return "UPDATE OR ABORT `Binding` SET `accountId` = ?,`siteId` = ?,`siteName` = ?,`siteAccountId` = ?,`sitePassword` = ?,`token` = ?,`expiration` = ?,`order` = ?,`syncTimestamp` = ?,`loginAccountId` = ?,`boundAt` = ? WHERE `accountId` = ? AND `siteId` = ?";
            }

            public final void bind(SQLiteStatement statement, Binding binding) {
                if (binding.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, binding.getAccountId());
                }
                if (binding.getSiteId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, binding.getSiteId());
                }
                if (binding.getSiteName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, binding.getSiteName());
                }
                if (binding.getSiteAccountId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, binding.getSiteAccountId());
                }
                if (binding.getSitePassword() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, binding.getSitePassword());
                }
                if (binding.getToken() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, binding.getToken());
                }
                if (binding.getExpiration() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) binding.getExpiration().intValue());
                }
                statement.bindLong(8, (long) binding.getOrder());
                statement.bindLong(9, (long) binding.getSyncTimestamp());
                if (binding.getLoginAccountId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, binding.getLoginAccountId());
                }
                if (binding.getBoundAt() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, binding.getBoundAt().longValue());
                }
                // Indices 12 and 13 bind the same accountId and siteId again for the WHERE clause.
                // The key is therefore matched and written back unchanged, and update cannot move
                // a row to a new key. For example, a Binding with accountId a and siteId s
                // rewrites only the row (a, s).
                if (binding.getAccountId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindText(12, binding.getAccountId());
                }
                if (binding.getSiteId() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, binding.getSiteId());
                }
            }
        };
    }

    /**
     * These static wrappers let the callbacks (BindingDaoAction and the lambdas) reach the private
     * methods below. The write wrappers pass on the null returned by the adapter methods as their
     * Object result.
     */
    public static Object upsertTask(BindingDao_Impl dao, Binding binding, SQLiteConnection _connection) {
        return dao.upsertBinding(binding, _connection);
    }

    public static Object updateTask(BindingDao_Impl dao, Binding binding, SQLiteConnection _connection) {
        return dao.updateBinding(binding, _connection);
    }

    public static Object deleteTask(BindingDao_Impl dao, Binding binding, SQLiteConnection _connection) {
        return dao.deleteBinding(binding, _connection);
    }

    public static Object addTask(BindingDao_Impl dao, Binding binding, SQLiteConnection _connection) {
        return dao.insertBinding(binding, _connection);
    }

    /**
     * Static form of countBindings for callbacks. The count comes back boxed, and the caller
     * unboxes it.
     */
    public static Integer countTask(String accountId, String siteId, SQLiteConnection _connection) {
        return countBindings(accountId, siteId, _connection);
    }

    /**
     * Static form of deleteAllBindings. Its result is always null, since that method returns null
     * after stepping.
     */
    public static Object deleteAllTask(SQLiteConnection _connection) {
        return deleteAllBindings(_connection);
    }

    public static List getTask(String accountId, SQLiteConnection _connection) {
        return getBindings(accountId, _connection);
    }

    public static List getAllTask(SQLiteConnection _connection) {
        return getAllBindings(_connection);
    }

    public static Binding getBySiteTask(String accountId, String siteId, SQLiteConnection _connection) {
        return getBindingBySite(accountId, siteId, _connection);
    }

    /**
     * Parameters follow the SQL placeholder order: the six SET values first, then the accountId
     * and siteId key.
     */
    public static Integer updateNonCredentialColumnsTask(String siteName, String token, Integer expiration, int order, int syncTimestamp, Long boundAt, String accountId, String siteId, SQLiteConnection _connection) {
        return updateNonCredentialColumnsBindings(siteName, token, expiration, order, syncTimestamp, boundAt, accountId, siteId, _connection);
    }

    /**
     * Same placeholder order as the SQL: new credentials, then key, then expected credentials.
     */
    public static Integer replaceCredentialsIfUnchangedTask(String newSiteAccountId, String newLoginAccountId, String newSitePassword, String accountId, String siteId, String expectedSiteAccountId, String expectedLoginAccountId, String expectedSitePassword, SQLiteConnection _connection) {
        return replaceCredentialsIfUnchangedBindings(newSiteAccountId, newLoginAccountId, newSitePassword, accountId, siteId, expectedSiteAccountId, expectedLoginAccountId, expectedSitePassword, _connection);
    }

    /**
     * Returns an empty list. Every column maps to a text or integer value that the adapters bind
     * directly, so no type converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns null so the callback yields an Object. Whether the IGNORE clause skipped the row is
     * not reported to the caller.
     */
    private Object insertBinding(Binding binding, SQLiteConnection _connection) {
        this.insertAdapter.insert(_connection, binding);
        return null;
    }

    /**
     * COUNT(*) always yields one row, even when nothing matches. step() then returns true and the
     * count read is 0; the default 0 covers a step that finds no row. The long from getLong is
     * narrowed to int.
     */
    private static Integer countBindings(String accountId, String siteId, SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("SELECT COUNT(*) FROM binding WHERE accountId = ? AND siteId = ?");
        try {
            if (accountId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, accountId);
            }
            if (siteId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, siteId);
            }
            int result = 0;
            if (statement.step()) {
                result = (int) statement.getLong(0);
            }
            return Integer.valueOf(result);
        } finally {
            // Closing in finally releases the prepared statement even when binding or stepping
            // throws.
            statement.close();
        }
    }

    /**
     * The row count from handle is dropped. Deleting a Binding whose key is absent is not an
     * error.
     */
    private Object deleteBinding(Binding binding, SQLiteConnection _connection) {
        this.deleteAdapter.handle(_connection, binding);
        return null;
    }

    /**
     * Removes every row for every account. One step() runs the statement, and no count is
     * returned.
     */
    private static Object deleteAllBindings(SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("DELETE FROM binding");
        try {
            statement.step();
            return null;
        } finally {
            statement.close();
        }
    }

    /**
     * The key columns and siteAccountId are compared with =, while loginAccountId and sitePassword
     * use IS. With IS, a null argument matches a stored NULL, so a binding without a password can
     * still be matched. With =, a null siteAccountId matches no row and the result is 0.
     */
    private static Integer deleteIfUnchangedBindings(String accountId, String siteId, String siteAccountId, String loginAccountId, String sitePassword, SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("DELETE FROM binding WHERE accountId = ? AND siteId = ? AND siteAccountId = ? AND loginAccountId IS ? AND sitePassword IS ?");
        try {
            if (accountId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, accountId);
            }
            if (siteId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, siteId);
            }
            if (siteAccountId == null) {
                statement.bindNull(3);
            } else {
                statement.bindText(3, siteAccountId);
            }
            if (loginAccountId == null) {
                statement.bindNull(4);
            } else {
                statement.bindText(4, loginAccountId);
            }
            if (sitePassword == null) {
                statement.bindNull(5);
            } else {
                statement.bindText(5, sitePassword);
            }
            // step() runs the delete. The changed-row count is read right after, on the same
            // connection, so it reflects this statement.
            statement.step();
            return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(_connection));
        } finally {
            statement.close();
        }
    }

    /**
     * [order] is bracket-quoted because ORDER is an SQL keyword. Rows that share an order value
     * come back in no fixed order.
     */
    private static List<Binding> getBindings(String accountId, SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("SELECT * FROM binding WHERE accountId = ? ORDER BY [order]");
        try {
            if (accountId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, accountId);
            }
            // Column positions are looked up by name once, before the loop, since SELECT * fixes
            // them for the whole result. getColumnIndexOrThrow fails if the table lacks any of
            // these columns.
            int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "accountId");
            int _columnIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteId");
            int _columnIndexOfSiteName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteName");
            int _columnIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteAccountId");
            int _columnIndexOfSitePassword = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sitePassword");
            int _columnIndexOfToken = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "token");
            int _columnIndexOfExpiration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expiration");
            int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "order");
            int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncTimestamp");
            int _columnIndexOfLoginAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "loginAccountId");
            int _columnIndexOfBoundAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "boundAt");
            ArrayList<Binding> _result = new ArrayList<>();
            while (statement.step()) {
                String _tmpAccountId = statement.isNull(_columnIndexOfAccountId) ? null : statement.getText(_columnIndexOfAccountId);
                String _tmpSiteId = statement.isNull(_columnIndexOfSiteId) ? null : statement.getText(_columnIndexOfSiteId);
                String _tmpSiteName = statement.isNull(_columnIndexOfSiteName) ? null : statement.getText(_columnIndexOfSiteName);
                String _tmpSiteAccountId = statement.isNull(_columnIndexOfSiteAccountId) ? null : statement.getText(_columnIndexOfSiteAccountId);
                String _tmpSitePassword = statement.isNull(_columnIndexOfSitePassword) ? null : statement.getText(_columnIndexOfSitePassword);
                String _tmpToken = statement.isNull(_columnIndexOfToken) ? null : statement.getText(_columnIndexOfToken);
                // expiration is read as a long and narrowed to int to fit the Integer field. A
                // NULL column becomes null, not 0.
                Integer _tmpExpiration = statement.isNull(_columnIndexOfExpiration) ? null : Integer.valueOf((int) statement.getLong(_columnIndexOfExpiration));
                // order and syncTimestamp are read without an isNull check because Binding takes
                // them as primitive ints. loginAccountId and boundAt are checked inline the same
                // way as the fields above.
                _result.add(new Binding(_tmpAccountId, _tmpSiteId, _tmpSiteName, _tmpSiteAccountId, _tmpSitePassword, _tmpToken, _tmpExpiration, (int) statement.getLong(_columnIndexOfOrder), (int) statement.getLong(_columnIndexOfSyncTimestamp), statement.isNull(_columnIndexOfLoginAccountId) ? null : statement.getText(_columnIndexOfLoginAccountId), statement.isNull(_columnIndexOfBoundAt) ? null : Long.valueOf(statement.getLong(_columnIndexOfBoundAt))));
            }
            return _result;
        } finally {
            statement.close();
        }
    }

    /**
     * Same row mapping as getBindings, but with no filter. Bindings of all accounts are
     * interleaved by order value: for example, account a with order 2 and account b with order 1
     * return b's row first.
     */
    private static List<Binding> getAllBindings(SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("SELECT * FROM binding ORDER BY [order]");
        try {
            int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "accountId");
            int _columnIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteId");
            int _columnIndexOfSiteName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteName");
            int _columnIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteAccountId");
            int _columnIndexOfSitePassword = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sitePassword");
            int _columnIndexOfToken = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "token");
            int _columnIndexOfExpiration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expiration");
            int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "order");
            int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncTimestamp");
            int _columnIndexOfLoginAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "loginAccountId");
            int _columnIndexOfBoundAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "boundAt");
            ArrayList<Binding> _result = new ArrayList<>();
            while (statement.step()) {
                String _tmpAccountId = statement.isNull(_columnIndexOfAccountId) ? null : statement.getText(_columnIndexOfAccountId);
                String _tmpSiteId = statement.isNull(_columnIndexOfSiteId) ? null : statement.getText(_columnIndexOfSiteId);
                String _tmpSiteName = statement.isNull(_columnIndexOfSiteName) ? null : statement.getText(_columnIndexOfSiteName);
                String _tmpSiteAccountId = statement.isNull(_columnIndexOfSiteAccountId) ? null : statement.getText(_columnIndexOfSiteAccountId);
                String _tmpSitePassword = statement.isNull(_columnIndexOfSitePassword) ? null : statement.getText(_columnIndexOfSitePassword);
                String _tmpToken = statement.isNull(_columnIndexOfToken) ? null : statement.getText(_columnIndexOfToken);
                Integer _tmpExpiration = statement.isNull(_columnIndexOfExpiration) ? null : Integer.valueOf((int) statement.getLong(_columnIndexOfExpiration));
                _result.add(new Binding(_tmpAccountId, _tmpSiteId, _tmpSiteName, _tmpSiteAccountId, _tmpSitePassword, _tmpToken, _tmpExpiration, (int) statement.getLong(_columnIndexOfOrder), (int) statement.getLong(_columnIndexOfSyncTimestamp), statement.isNull(_columnIndexOfLoginAccountId) ? null : statement.getText(_columnIndexOfLoginAccountId), statement.isNull(_columnIndexOfBoundAt) ? null : Long.valueOf(statement.getLong(_columnIndexOfBoundAt))));
            }
            return _result;
        } finally {
            statement.close();
        }
    }

    /**
     * Reads at most the first row. binding stays null when step() finds nothing, and getBySite
     * hands that null to its caller.
     */
    private static Binding getBindingBySite(String accountId, String siteId, SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("SELECT * FROM binding WHERE accountId = ? AND siteId = ?");
        try {
            if (accountId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, accountId);
            }
            if (siteId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, siteId);
            }
            Binding binding = null;
            int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "accountId");
            int _columnIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteId");
            int _columnIndexOfSiteName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteName");
            int _columnIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "siteAccountId");
            int _columnIndexOfSitePassword = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sitePassword");
            int _columnIndexOfToken = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "token");
            int _columnIndexOfExpiration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expiration");
            int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "order");
            int _columnIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "syncTimestamp");
            int _columnIndexOfLoginAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "loginAccountId");
            int _columnIndexOfBoundAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "boundAt");
            if (statement.step()) {
                String _tmpAccountId = statement.isNull(_columnIndexOfAccountId) ? null : statement.getText(_columnIndexOfAccountId);
                String _tmpSiteId = statement.isNull(_columnIndexOfSiteId) ? null : statement.getText(_columnIndexOfSiteId);
                String _tmpSiteName = statement.isNull(_columnIndexOfSiteName) ? null : statement.getText(_columnIndexOfSiteName);
                String _tmpSiteAccountId = statement.isNull(_columnIndexOfSiteAccountId) ? null : statement.getText(_columnIndexOfSiteAccountId);
                String _tmpSitePassword = statement.isNull(_columnIndexOfSitePassword) ? null : statement.getText(_columnIndexOfSitePassword);
                String _tmpToken = statement.isNull(_columnIndexOfToken) ? null : statement.getText(_columnIndexOfToken);
                Integer _tmpExpiration = statement.isNull(_columnIndexOfExpiration) ? null : Integer.valueOf((int) statement.getLong(_columnIndexOfExpiration));
                // Narrowed from long to int for the primitive constructor arguments.
                int _tmpOrder = (int) statement.getLong(_columnIndexOfOrder);
                int _tmpSyncTimestamp = (int) statement.getLong(_columnIndexOfSyncTimestamp);
                String _tmpLoginAccountId = statement.isNull(_columnIndexOfLoginAccountId) ? null : statement.getText(_columnIndexOfLoginAccountId);
                binding = new Binding(_tmpAccountId, _tmpSiteId, _tmpSiteName, _tmpSiteAccountId, _tmpSitePassword, _tmpToken, _tmpExpiration, _tmpOrder, _tmpSyncTimestamp, _tmpLoginAccountId, statement.isNull(_columnIndexOfBoundAt) ? null : Long.valueOf(statement.getLong(_columnIndexOfBoundAt)));
            }
            return binding;
        } finally {
            statement.close();
        }
    }

    /**
     * Writes six columns and leaves siteAccountId, loginAccountId and sitePassword as stored.
     * Unlike the whole-row update adapter, it never writes credential values.
     */
    private static Integer updateNonCredentialColumnsBindings(String siteName, String token, Integer expiration, int order, int syncTimestamp, Long boundAt, String accountId, String siteId, SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("UPDATE binding SET siteName = ?, token = ?, expiration = ?, [order] = ?, syncTimestamp = ?, boundAt = ? WHERE accountId = ? AND siteId = ?");
        try {
            if (siteName == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, siteName);
            }
            if (token == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, token);
            }
            if (expiration == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, (long) expiration.intValue());
            }
            statement.bindLong(4, (long) order);
            statement.bindLong(5, (long) syncTimestamp);
            if (boundAt == null) {
                statement.bindNull(6);
            } else {
                statement.bindLong(6, boundAt.longValue());
            }
            if (accountId == null) {
                statement.bindNull(7);
            } else {
                statement.bindText(7, accountId);
            }
            if (siteId == null) {
                statement.bindNull(8);
            } else {
                statement.bindText(8, siteId);
            }
            // The count is 0 when no row has this account and site; the update never inserts a
            // row.
            statement.step();
            return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(_connection));
        } finally {
            statement.close();
        }
    }

    /**
     * Compare-and-set on the three credential columns: SET writes the new values, and WHERE
     * requires the stored ones to equal the expected ones. For example, a stored row (u1, NULL,
     * p1) with expected (u1, null, p1) and new (u2, l2, p2) gives 1, and the row becomes (u2, l2,
     * p2). Had the password changed to p9 first, the WHERE would fail and the result would be 0.
     */
    private static Integer replaceCredentialsIfUnchangedBindings(String newSiteAccountId, String newLoginAccountId, String newSitePassword, String accountId, String siteId, String expectedSiteAccountId, String expectedLoginAccountId, String expectedSitePassword, SQLiteConnection _connection) {
        SQLiteStatement statement = _connection.prepare("UPDATE binding SET siteAccountId = ?, loginAccountId = ?, sitePassword = ? WHERE accountId = ? AND siteId = ? AND siteAccountId = ? AND loginAccountId IS ? AND sitePassword IS ?");
        try {
            if (newSiteAccountId == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, newSiteAccountId);
            }
            if (newLoginAccountId == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, newLoginAccountId);
            }
            if (newSitePassword == null) {
                statement.bindNull(3);
            } else {
                statement.bindText(3, newSitePassword);
            }
            if (accountId == null) {
                statement.bindNull(4);
            } else {
                statement.bindText(4, accountId);
            }
            if (siteId == null) {
                statement.bindNull(5);
            } else {
                statement.bindText(5, siteId);
            }
            // The expected siteAccountId goes into an = comparison, so null here matches no row.
            // The next two expected values go into IS comparisons, where null matches NULL.
            if (expectedSiteAccountId == null) {
                statement.bindNull(6);
            } else {
                statement.bindText(6, expectedSiteAccountId);
            }
            if (expectedLoginAccountId == null) {
                statement.bindNull(7);
            } else {
                statement.bindText(7, expectedLoginAccountId);
            }
            if (expectedSitePassword == null) {
                statement.bindNull(8);
            } else {
                statement.bindText(8, expectedSitePassword);
            }
            // Steps once to run the update, then reads the changed-row count from the same
            // connection.
            statement.step();
            return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(_connection));
        } finally {
            statement.close();
        }
    }

    /**
     * The row count from handle is dropped, so callers of update cannot tell whether a row
     * matched.
     */
    private Object updateBinding(Binding binding, SQLiteConnection _connection) {
        this.updateAdapter.handle(_connection, binding);
        return null;
    }

    /**
     * REPLACE either inserts a new row or swaps out the clashing one. Both outcomes return null.
     */
    private Object upsertBinding(Binding binding, SQLiteConnection _connection) {
        this.insertAdapterReplace.insert(_connection, binding);
        return null;
    }
}
