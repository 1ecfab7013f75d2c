package app.sync

import tw.zallevia.voler.cores.Security

/**
 * Static facade shared by the app's sync, book and UI code.
 */
object RequestSigner {

    // ── Request signing (helper "net") ──────────────────────────────────────
    // A template such as "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + params has its
    // placeholders filled and is hashed into the secret; the record carries the values the
    // server needs to rebuild it (see cores.Security.secret).

    /** The values a signed form carries; salt is the account field, sessionToken the model, clientSerial the device id. */
    data class SignedRecord(
        val timestamp: Long,
        val accountId: String,
        val model: String,
        val deviceId: String,
        val secret: String,
    ) {
        val salt: String get() = accountId
        val sessionToken: String get() = model
        val deviceModel: String get() = model
        val clientSerial: String get() = deviceId
        val signature: String get() = secret
        val proof: String get() = secret
    }

    /** The hash of a token input after its placeholders are filled. */
    data class Digest(val value: String)

    @JvmStatic
    fun sign(keepCallerInfo: String): SignedRecord {
        val record = Security.secret(keepCallerInfo)
        return SignedRecord(record.timestamp, record.accountId, record.model, record.deviceId, record.secret)
    }

    @JvmStatic
    fun signRequest(template: String): SignedRecord = sign(template)

    @JvmStatic
    fun fillPlaceholders(template: String): SignedRecord = sign(template)

    @JvmStatic
    fun buildSecretRecord(template: String): SignedRecord = sign(template)

    @JvmStatic
    fun digest(input: String): Digest = Digest(sign(input).secret)

    // ── end of request signing ──────────────────────────────────────────────
}
