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
    @Query("SELECT * FROM binding WHERE accountId = :accountId AND siteId = :siteId")
    fun getBySite(accountId: String, siteId: String): Binding?

    /**
     * Lowest order first.
     */
    @Query("SELECT * FROM binding WHERE accountId = :accountId ORDER BY [order]")
    fun get(accountId: String): List<Binding>

    @Query("SELECT * FROM binding ORDER BY [order]")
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
        DELETE FROM binding
        WHERE accountId = :accountId
            AND siteId = :siteId
            AND siteAccountId = :siteAccountId
            AND loginAccountId IS :loginAccountId
            AND sitePassword IS :sitePassword
        """
    )
    /**
     * IS compares nulls as equal, so a stored null matches a null argument.
     */
    fun deleteIfUnchanged(
        accountId: String,
        siteId: String,
        siteAccountId: String,
        loginAccountId: String?,
        sitePassword: String?
    ): Int

    // Swaps in new credentials only when the stored ones still match the given ones; returns the affected row count.
    @Query(
        """
        UPDATE binding
        SET siteAccountId = :newSiteAccountId,
            loginAccountId = :newLoginAccountId,
            sitePassword = :newSitePassword
        WHERE accountId = :accountId
            AND siteId = :siteId
            AND siteAccountId = :siteAccountId
            AND loginAccountId IS :loginAccountId
            AND sitePassword IS :sitePassword
        """
    )
    /**
     * Token, expiration and boundAt are kept; 0 rows means the credentials changed meanwhile.
     */
    fun replaceCredentialsIfUnchanged(
        accountId: String,
        siteId: String,
        siteAccountId: String,
        loginAccountId: String?,
        sitePassword: String?,
        newSiteAccountId: String,
        newLoginAccountId: String?,
        newSitePassword: String?
    ): Int

    @Delete
    fun delete(entity: Binding)

    @Query("DELETE FROM binding")
    fun deleteAll()

    /**
     * 1 when this account has a binding for siteId, else 0.
     */
    @Query("SELECT COUNT(*) FROM binding WHERE accountId = :accountId AND siteId = :siteId")
    fun count(accountId: String, siteId: String): Int

    @Query(
        """
        UPDATE binding
        SET siteName = :siteName,
            token = :token,
            expiration = :expiration,
            [order] = :order,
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
        token: String?,
        expiration: Int?,
        order: Int,
        syncTimestamp: Int,
        boundAt: Long?
    ): Int
}
