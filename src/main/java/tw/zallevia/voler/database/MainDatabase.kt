/*
 * Opens the app's main Room database, the file tclDb.db, for bookmarks, bookshelf, footprints and
 * a queue of pending openBook events. getDatabase builds one shared instance, seeded from a
 * bundled asset when the file is first created. It registers a chain of migrations so a file at
 * schema version 1 to 4 is upgraded step by step to version 5. The migration objects are built
 * inside getDatabase, and the double-checked lock returns the cached instance once it exists.
 */
package tw.zallevia.voler.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.database.bookmarks.BookmarksDao
import tw.zallevia.voler.database.bookshelf.BookshelfDao
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.database.footprints.Footprints
import tw.zallevia.voler.database.footprints.FootprintsDao
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao

/**
 * Raising version needs a Migration ending at the new number in the chain below; without one, Room
 * fails when it opens an older file.
 */
@Database(
    entities = [Bookmarks::class, Bookshelf::class, Footprints::class, OpenBookPendingEvent::class],
    version = 5,
    exportSchema = false,
)
abstract class MainDatabase : RoomDatabase() {
    abstract fun bookmarksDao(): BookmarksDao
    abstract fun bookshelfDao(): BookshelfDao
    abstract fun footprintsDao(): FootprintsDao
    /** Queue of pending openBook events that are retried later. */
    abstract fun openBookPendingEventDao(): OpenBookPendingEventDao

    companion object {
        @Volatile
        private var INSTANCE: MainDatabase? = null

        fun getDatabase(context: Context): MainDatabase {
            // No schema changes between versions 1 and 2.
            val MIGRATION_1_2 = object : Migration(1, 2) {
                // The body is empty, but Room still needs a migration object for the step from 1
                // to 2, or opening a version-1 file would find no path.
                override fun migrate(database: SupportSQLiteDatabase) {
                }
            }

            val MIGRATION_2_3 = object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // The composite primary key means a row is unique only by accountId, bookId,
                    // timestamp, type and key together; key is backquoted because KEY is an SQL
                    // keyword.
                    val sql1 = "CREATE TABLE `ActivityLogs` (" +
                            "accountId TEXT NOT NULL," +
                            "bookId TEXT NOT NULL," +
                            "timestamp INTEGER NOT NULL," +
                            "type INTEGER NOT NULL," +
                            "`key` TEXT NOT NULL," +
                            "payload TEXT," +
                            "PRIMARY KEY (accountId, bookId, timestamp, type, `key`)" +
                            ")"

                    database.execSQL(sql1)
                }
            }

            val MIGRATION_3_4 = object : Migration(3, 4) {
                // IF NOT EXISTS on the table and its indices lets this step run without error on a
                // file that already has them.
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Pending openBook event table and its indices.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `OpenBookPendingEvents` (" +
                                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "`accountId` TEXT NOT NULL, " +
                                "`siteId` TEXT NOT NULL, " +
                                "`siteAccountId` TEXT NOT NULL, " +
                                "`bookId` TEXT NOT NULL, " +
                                "`createdAt` INTEGER NOT NULL, " +
                                "`updatedAt` INTEGER NOT NULL, " +
                                "`attemptCount` INTEGER NOT NULL, " +
                                "`nextRetryAt` INTEGER NOT NULL, " +
                                "`lastStatus` INTEGER, " +
                                "`lastError` TEXT)"
                    )
                    // The unique index allows at most one pending event per accountId, siteId and
                    // bookId; SQLite rejects a second row with the same triple unless the insert
                    // names another conflict policy.
                    database.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS " +
                                "`index_OpenBookPendingEvents_accountId_siteId_bookId` " +
                                "ON `OpenBookPendingEvents` (`accountId`, `siteId`, `bookId`)"
                    )
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS " +
                                "`index_OpenBookPendingEvents_nextRetryAt` " +
                                "ON `OpenBookPendingEvents` (`nextRetryAt`)"
                    )
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS " +
                                "`index_OpenBookPendingEvents_createdAt` " +
                                "ON `OpenBookPendingEvents` (`createdAt`)"
                    )
                }
            }

            // v5 adds the `rentalSeqNo` column.
            val MIGRATION_4_5 = object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // SQLite gives the added nullable column NULL in every existing row, so events
                    // queued before version 5 have no rentalSeqNo.
                    database.execSQL(
                        "ALTER TABLE `OpenBookPendingEvents` ADD COLUMN `rentalSeqNo` INTEGER"
                    )
                }
            }

            return INSTANCE ?: synchronized(this) {
                // Re-check under the lock: a thread that waited while another built the database
                // returns that instance, and because synchronized is inline this return leaves
                // getDatabase directly.
                INSTANCE?.let { return it }
                val builder = Room.databaseBuilder(
                    context,
                    MainDatabase::class.java,
                    "tclDb.db",
                )
                builder.createFromAsset("database/tclDb.db")
                // Room otherwise throws when a query runs on the main thread; this turns that
                // check off for this database.
                builder.allowMainThreadQueries()
                builder.addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                )

                val instance = builder.build()
                INSTANCE = instance
                instance
            }
        }
    }
}
