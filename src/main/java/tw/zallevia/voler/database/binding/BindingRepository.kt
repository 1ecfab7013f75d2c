package tw.zallevia.voler.database.binding

import android.util.Log
import app.announcement.BindingCredentials
import app.announcement.KeyUnavailableState
import app.announcement.LoginState
import app.announcement.Opened
import app.announcement.UnreadableState
import app.apikey.BindingCredentialCipher
import app.apikey.FoundState
import app.apikey.KeyUnavailableRead
import app.apikey.LegacyState
import app.apikey.UnreadableRead
import app.util2.PreferencesUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics

class BindingRepository(private val dao: BindingDao,
                        private val cipher: BindingCredentialCipher) {
    private fun credentials(row: Binding): BindingCredentials = BindingCredentials(siteAccountId = row.siteAccountId, loginAccountId = row.loginAccountId, sitePassword = row.sitePassword,)

    private fun log(message: String) {
        Log.w(TAG, message)
        FirebaseCrashlytics.getInstance().log("$TAG: $message")
    }

    private fun openStored(stored: Binding): LoginState {
        val cred = credentials(stored)
        val siteAccount = cipher.readSiteAccountId(cred.siteAccountId)
        val loginAccount = cred.loginAccountId?.let { cipher.readCredential(it) }
        val sitePassword = cred.sitePassword?.let { cipher.readCredential(it) }
        val states = listOf(siteAccount, loginAccount, sitePassword)
        // Key-unavailable is checked before unreadable, so a row with any field waiting on the key
        // is skipped rather than purged.
        if (KeyUnavailableRead in states) return KeyUnavailableState
        if (UnreadableRead in states) return UnreadableState
        // The site account id is required: if no value can be read from it, the whole row counts
        // as unreadable, while the two optional fields may stay null.
        val opened = BindingCredentials(
            siteAccountId = PreferencesUtils.readValue(siteAccount)
                ?: return UnreadableState,
            loginAccountId = loginAccount?.let { PreferencesUtils.readValue(it) },
            sitePassword = sitePassword?.let { PreferencesUtils.readValue(it) },
        )
        // Any field read through the legacy path marks the row for re-encryption by
        // upgradeStoredCredentials.
        return Opened(opened, states.any { it is LegacyState })
    }

    private fun openedRows(rows: List<Binding>): List<Binding> = rows.mapNotNull { row ->
        when (val opened = openStored(row)) {
            is Opened -> row.copy(
                siteAccountId = opened.credentials.siteAccountId,
                sitePassword = opened.credentials.sitePassword,
                loginAccountId = opened.credentials.loginAccountId,)
            // Unreadable rows are deleted as a side effect of reading, so callers never see them.
            UnreadableState -> { purge(row); null }
            KeyUnavailableState -> { log("key unavailable, skipped siteId=${row.siteId}"); null }
        }
    }

    /** @return true when the still-matching row was removed. */
    private fun purge(stored: Binding): Boolean {
        // Every stored credential column must still match, so a row rewritten since it was read is
        // left in place.
        val deleted = dao.deleteIfUnchanged(
            accountId = stored.accountId,
            siteId = stored.siteId,
            siteAccountId = stored.siteAccountId,
            loginAccountId = stored.loginAccountId,
            sitePassword = stored.sitePassword,
        )
        if (deleted > 0) log("purged unreadable binding siteId=${stored.siteId}")
        return deleted > 0
    }

    /** @return true when the still-matching row's credentials were replaced. */
    private fun replaceCredentials(stored: Binding, replacement: BindingCredentials): Boolean =
        dao.replaceCredentialsIfUnchanged(
            accountId = stored.accountId,
            siteId = stored.siteId,
            siteAccountId = stored.siteAccountId,
            loginAccountId = stored.loginAccountId,
            sitePassword = stored.sitePassword,
            newSiteAccountId = replacement.siteAccountId,
            newLoginAccountId = replacement.loginAccountId,
            newSitePassword = replacement.sitePassword,) > 0

    private fun sealRow(row: Binding): Binding {
        val cred = credentials(row)
        val sealedLoginAccount = cred.loginAccountId?.let { cipher.encrypt(it) }
        val sealedSitePassword = cred.sitePassword?.let { cipher.encrypt(it) }
        // If either secret fails to encrypt, both secrets are written as null rather than one
        // sealed and one plain.
        val secretsOk = !(cred.loginAccountId != null && sealedLoginAccount == null) &&
                !(cred.sitePassword != null && sealedSitePassword == null)
        // The site account id falls back to its plain value when encryption returns null.
        return row.copy(siteAccountId = cipher.encrypt(cred.siteAccountId) ?: cred.siteAccountId,
                        loginAccountId = if (secretsOk) sealedLoginAccount else null,
                        sitePassword = if (secretsOk) sealedSitePassword else null,)
    }

    /** When the key is unavailable, an existing row keeps its stored credentials and only its other columns are updated. */
    private fun write(row: Binding, persist: (Binding) -> Unit) {
        val device = cipher.database.keyState(required = true)
        // An existing row keeps its stored credentials here; with no existing row, the row is
        // sealed and persisted normally.
        if (device !is FoundState && dao.count(row.accountId, row.siteId) > 0) {
            log("key unavailable, kept stored credentials siteId=${row.siteId}")
            dao.updateNonCredentialColumns(
                accountId = row.accountId,
                siteId = row.siteId,
                siteName = row.siteName,
                token = row.token,
                expiration = row.expiration,
                order = row.order,
                syncTimestamp = row.syncTimestamp,
                boundAt = row.boundAt,)
            return
        }
        persist(sealRow(row))
    }

    fun add(row: Binding) {
        // Unlike update and upsert, add seals without checking the key state first.
        dao.add(sealRow(row))
    }

    fun update(row: Binding) = write(row, dao::update)

    fun upsert(row: Binding) = write(row, dao::upsert)

    fun delete(row: Binding) {
        dao.delete(row)
    }

    fun get(accountId: String): List<Binding> = openedRows(dao.get(accountId))

    fun getAll(): List<Binding> = openedRows(dao.getAll())

    fun getBySite(accountId: String, siteId: String): Binding? =
        dao.getBySite(accountId, siteId)?.let { openedRows(listOf(it)).firstOrNull() }

    fun deleteAll() {
        dao.deleteAll()
    }

    /**
     * Re-encrypts readable rows that still hold credentials not prefixed with "kc1:", deletes rows
     * that cannot be read, and counts rows skipped because the key is unavailable.
     */
    fun upgradeStoredCredentials(): BindingCredentialUpgradeSummary {
        var upgraded = 0
        var purged = 0
        var deferred = 0
        dao.getAll().forEach { binding ->
            when (val opened = openStored(binding)) {
                is Opened -> if (opened.needsUpgrade) {
                    val original = credentials(binding)
                    val plain = opened.credentials
                    // Fields already prefixed "kc1:" are kept as stored. A field whose encryption
                    // fails, or whose plain value is null, also keeps its stored value.
                    val upgradedCredentials = BindingCredentials(
                        siteAccountId = if (original.siteAccountId.startsWith("kc1:")) original.siteAccountId
                        else cipher.encrypt(plain.siteAccountId) ?: original.siteAccountId,
                        loginAccountId = original.loginAccountId?.let { value ->
                            plain.loginAccountId?.let { loginPlain ->
                                if (value.startsWith("kc1:")) value else cipher.encrypt(loginPlain) ?: value
                            } ?: value
                        },
                        sitePassword = original.sitePassword?.let { value ->
                            plain.sitePassword?.let { passwordPlain ->
                                if (value.startsWith("kc1:")) value else cipher.encrypt(passwordPlain) ?: value
                            } ?: value
                        },)
                    // The write is skipped when nothing changed, and it is counted only if the row
                    // still matched.
                    if (upgradedCredentials != original &&
                            replaceCredentials(binding, upgradedCredentials)) { upgraded++ }
                }
                UnreadableState -> if (purge(binding)) purged++
                KeyUnavailableState -> deferred++
            }
        }
        val summary = BindingCredentialUpgradeSummary(upgraded, purged, deferred)
        // The scan is logged only when the summary differs from a default one.
        if (summary != BindingCredentialUpgradeSummary()) {
            log("upgrade scan upgraded=$upgraded purged=$purged deferred=$deferred")
        }
        return summary
    }

    private companion object {
        const val TAG = "BindingRepository"
    }
}
