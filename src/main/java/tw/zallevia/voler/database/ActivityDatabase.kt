/*
 * Provides one shared Room database over the file activityDb.db, holding Reading and ActivityLogs
 * rows. getDatabase builds it once, seeded from a bundled asset, and every later call returns that
 * same instance.
 */
package tw.zallevia.voler.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import tw.zallevia.voler.database.activityLogs.ActivityLogs
import tw.zallevia.voler.database.reading.ActivityLogsDao
import tw.zallevia.voler.database.reading.Reading
import tw.zallevia.voler.database.reading.ReadingDao

@Database(entities = [Reading::class, ActivityLogs::class], exportSchema = false, version = 6)
abstract class ActivityDatabase : RoomDatabase() {

    abstract fun readingDao(): ReadingDao
    abstract fun activityLogsDao(): ActivityLogsDao

    companion object {
        @Volatile
        private var INSTANCE: ActivityDatabase? = null

        fun getDatabase(context: Context): ActivityDatabase {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the re-check inside synchronized stops two racing threads from each building
            // one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val builder = Room.databaseBuilder(
                    context,
                    ActivityDatabase::class.java,
                    "activityDb.db"
                )
                builder.createFromAsset("database/activityDb.db")
                builder.allowMainThreadQueries()
                val instance = builder.build()
                INSTANCE = instance
                instance
            }
        }

    }

}
