package tw.zallevia.voler.database.binding

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface BindingDao {

    /**
     * The key is (accountId, siteId), so at most one row can match.
     */
    @Query("SELECT * FROM tw_book3_binding_new WHERE accountId = :accountId AND siteId = :siteId")
    fun getBySite(accountId: String, siteId: String): Binding

    /**
     * Highest order first.
     */
    @Query("SELECT * FROM tw_book3_binding_new WHERE accountId = :accountId ORDER BY `order` DESC")
    fun get(accountId: String): List<Binding>

    @Query("SELECT * FROM tw_book3_binding_new")
    fun getAll(): List<Binding>

    /**
     * IGNORE keeps an existing row for the same key unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(entity: Binding)

    /**
     * REPLACE swaps the whole row, so null fields in entity overwrite stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: Binding)

    @Update
    fun update(entity: Binding)

    // Only removes the row when the stored credentials still match the given ones; returns the affected row count.
    @Query(
        """
        DELETE FROM tw_book3_binding_new
        WHERE accountId = :accountId
            AND siteId = :siteId
            AND siteAccountId = :siteAccountId
            AND COALESCE(loginAccountId, '') = :loginAccountId
            AND COALESCE(sitePassword, '') = :sitePassword
        """
    )
    /**
     * Stored null loginAccountId or sitePassword only matches an empty-string argument, never
     * null.
     */
    fun deleteIfUnchanged(
        accountId: String,
        siteId: String,
        siteAccountId: String,
        loginAccountId: String,
        sitePassword: String
    ): Int

    // Swaps in new credentials only when the stored ones still match the given ones; returns the affected row count.
    @Query(
        """
        UPDATE tw_book3_binding_new
        SET siteAccountId = :newSiteAccountId,
            loginAccountId = :newLoginAccountId,
            sitePassword = :newSitePassword,
            token = '',
            expiration = 0,
            boundAt = 0
        WHERE accountId = :accountId
            AND siteId = :siteId
            AND siteAccountId = :siteAccountId
            AND COALESCE(loginAccountId, '') = :loginAccountId
            AND COALESCE(sitePassword, '') = :sitePassword
        """
    )
    /**
     * The old token, expiration and boundAt are reset to '' and 0, not null; 0 rows means the
     * credentials changed meanwhile.
     */
    fun replaceCredentialsIfUnchanged(
        accountId: String,
        siteId: String,
        siteAccountId: String,
        loginAccountId: String,
        sitePassword: String,
        newSiteAccountId: String,
        newLoginAccountId: String,
        newSitePassword: String
    ): Int

    @Delete
    fun delete(entity: Binding)

    @Query("DELETE FROM tw_book3_binding_new")
    fun deleteAll()

    /**
     * Counts this account's bindings on every site except siteId.
     */
    @Query("SELECT COUNT(*) FROM tw_book3_binding_new WHERE accountId = :accountId AND siteId != :siteId")
    fun count(accountId: String, siteId: String): Int

    @Query(
        """
        UPDATE tw_book3_binding_new
        SET siteName = :siteName,
            token = :token,
            expiration = :expiration,
            `order` = :order,
            syncTimestamp = :syncTimestamp,
            boundAt = :boundAt
        WHERE accountId = :accountId
            AND siteId = :siteId
        """
    )
    /**
     * Credential columns stay untouched; returns 0 and inserts nothing when no row exists.
     */
    fun updateNonCredentialColumns(
        accountId: String,
        siteId: String,
        siteName: String,
        token: String,
        expiration: Int?,
        order: Int,
        syncTimestamp: Int,
        boundAt: Long?
    ): Int
}
