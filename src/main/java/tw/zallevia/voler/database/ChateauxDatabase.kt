package tw.zallevia.voler.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import app.apikey.BindingCredentialCipher
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.binding.BindingDao
import tw.zallevia.voler.database.categories.Categories
import tw.zallevia.voler.database.categories.CategoriesDao
import tw.zallevia.voler.database.chateaux.Chateaux
import tw.zallevia.voler.database.chateaux.ChateauxDao

@Database(
    entities = [Categories::class, Chateaux::class, Binding::class],
    exportSchema = false,
    version = 2,
)
abstract class ChateauxDatabase : RoomDatabase() {

    abstract fun categoriesDao(): CategoriesDao
    abstract fun chateauxDao(): ChateauxDao
    /**
     * Holds credentials; migration 1→2 writes them encrypted.
     */
    abstract fun bindingDao(): BindingDao

    companion object {
        @Volatile
        private var INSTANCE: ChateauxDatabase? = null

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // 1) Add the two new columns.
                db.execSQL("ALTER TABLE `binding` ADD COLUMN `loginAccountId` TEXT")
                // Both new columns are nullable, so existing rows get NULL here and the loop below
                // leaves them unset.
                db.execSQL("ALTER TABLE `binding` ADD COLUMN `boundAt` INTEGER")

                // 2) Read all existing rows up front, so no cursor is open
                //    while the rows are updated.
                val rows = mutableListOf<Array<String?>>()
                // Cursor closed by use before any UPDATE runs.
                db.query(SimpleSQLiteQuery("SELECT siteId, accountId, siteAccountId, sitePassword FROM binding")).use { c ->
                    while (c.moveToNext()) {
                        rows += arrayOf(c.getString(0), c.getString(1), c.getString(2), c.getString(3))
                    }
                }

                // 3) Store the credentials encrypted. A value the cipher cannot
                //    encrypt is kept as it is; a row without a password gets no
                //    credentials.
                for (row in rows) {
                    val enc = BindingCredentialCipher.cacheLazy.value
                    val encrypt: (String) -> String? = enc::encrypt
                    // siteAccountId is NOT NULL in the version-1 table, so every row has one.
                    val siteAccountId = row[2]!!
                    val password = row[3]
                    val (encAccount, encPassword) = if (password == null) {
                        null to null
                    } else {
                        (encrypt(siteAccountId) ?: siteAccountId) to (encrypt(password) ?: password)
                    }
                    // The sealed values replace the plain ones in the row's own columns; a row
                    // without a password keeps its account id as it is.
                    db.execSQL(
                        "UPDATE binding SET siteAccountId = COALESCE(?, siteAccountId), sitePassword = ? WHERE siteId = ? AND accountId = ?",
                        arrayOf(encAccount, encPassword, row[0], row[1])
                    )
                }
            }
        }

        fun getDatabase(
            context: Context,
        ): ChateauxDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val builder = Room.databaseBuilder(
                    context,
                    ChateauxDatabase::class.java,
                    "chateauxDb.db",
                )
                builder.createFromAsset("database/chateauxDb.db")
                // Runs only for a database file already on disk at version 1.
                builder.addMigrations(MIGRATION_1_2)
                builder.allowMainThreadQueries()

                val instance = builder.build()
                INSTANCE = instance
                instance
            }
        }
    }
}
