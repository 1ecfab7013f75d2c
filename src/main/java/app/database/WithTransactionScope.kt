/*
 * Runs a block on a raw SQLite connection within the given coroutine context. It wraps the block
 * in a connection-level transaction only when the caller asks for one and no compatibility-mode
 * transaction is already open. Around the outermost transaction, when shouldTransact is false, it
 * calls the invalidation tracker's hooks before and after.
 */
package app.database

import androidx.room.RoomDatabase
import androidx.room.Transactor
import androidx.room.coroutines.RawConnectionAccessor
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun <R> withTransactionScope(
    context: CoroutineContext,
    database: RoomDatabase,
    inTransaction: Boolean,
    shouldTransact: Boolean,
    block: (SQLiteConnection) -> R
): R = withContext(context) {
    // In compatibility mode an already open transaction is reused
    val outsideTransaction = !database.inCompatibilityMode() || !database.inTransaction()
    // Both conditions must hold, so with an open compatibility-mode transaction the block runs
    // without starting another one.
    val useTransaction = outsideTransaction && inTransaction
    database.useConnection(shouldTransact) { connection ->
        if (useTransaction) {
            // A true shouldTransact selects DEFERRED and a false one selects IMMEDIATE; the same
            // flag is also passed to useConnection.
            val transactionMode = if (shouldTransact) {
                Transactor.SQLiteTransactionType.DEFERRED
            } else {
                Transactor.SQLiteTransactionType.IMMEDIATE
            }
            // This is checked before the transaction opens, so the hook runs only for an outermost
            // transaction and not for nested ones.
            if (!shouldTransact && !connection.inTransaction()) {
                database.invalidationTracker.c.f()
            }
            val result = connection.withTransaction(transactionMode) {
                block((this as RawConnectionAccessor).rawConnection)
            }
            // This is checked again after withTransaction returns, so it runs only once the
            // outermost transaction has ended.
            if (!shouldTransact && !connection.inTransaction()) {
                val tracker = database.invalidationTracker
                with(tracker) {
                    c.e(f, g)
                }
            }
            return@useConnection result
        } else {
            return@useConnection block(
                (connection as RawConnectionAccessor).rawConnection
            )
        }
    }
}
