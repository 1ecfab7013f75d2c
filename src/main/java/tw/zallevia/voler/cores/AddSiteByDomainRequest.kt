/*
 * Sends the add-binding-by-domain call with the signed values and copies the server's result into
 * local storage. On success with a payload, it updates the stored binding for this account and
 * site, or inserts one if there is none. It then reports through completion once; on failure the
 * server's error status is mapped to a TclStatusCode.
 */
package tw.zallevia.voler.cores

import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

internal suspend fun addSiteByDomainRequest(
    accountId: String,
    model: String,
    deviceId: String,
    timestamp: Long,
    secret: String,
    domain: String,
    siteAccountId: String,
    sitePassword: String,
    silent: Boolean,
    captcha: String?,
    captchaId: String?,
    completion: (success: Boolean, status: TclStatusCode) -> Unit,
    application: TaiwanCloudLibraryApplication,
    dao: BindingRepository,
    keepPassword: Boolean
) {
    val response = TclProtocolApi.retrofitService.addBindingByDomain(
        accountId,
        model,
        deviceId,
        timestamp,
        secret,
        domain,
        siteAccountId,
        sitePassword,
        silent,
        captcha,
        captchaId
    )

    // A success response with no payload is reported as ServerError, since there is no site id to
    // store.
    if (response.success) {
        response.payload?.let { payload ->
            val site = application.chateauxDatabase.chateauxDao().get(payload.siteId)
            // Looks up the account's binding for this site so a repeat add updates that row rather
            // than inserting another.
            val binding = dao.getBySite(accountId, payload.siteId)
            binding?.let {
                // The password is kept only when keepPassword is set; otherwise any stored
                // password is cleared to null.
                binding.sitePassword = if (keepPassword) {
                    sitePassword
                } else {
                    null
                }
                binding.expiration = response.payload?.expiration
                binding.token = response.payload?.token
                dao.update(it)
            } ?: run {
                // A new row takes its name and order from the local site table, falling back to an
                // empty name and order 999 when the site isn't found there.
                dao.add(
                    Binding(
                        accountId,
                        payload.siteId,
                        site?.name ?: "",
                        siteAccountId,
                        if (keepPassword) {
                            sitePassword
                        } else {
                            null
                        },
                        payload.token,
                        payload.expiration,
                        site?.order ?: 999,
                        timestamp.toInt()
                    )
                )
            }
            completion(true, TclStatusCode.NoIssue)
        } ?: run {
            completion(false, TclStatusCode.ServerError)
        }
    } else {
        // A null error status is passed to fromCode unchanged, and fromCode decides which status
        // that gives.
        completion(false, TclStatusCode.fromCode(response.error?.status))
    }
}
