/*
 * Request secrets and the book-key chain. secret() fills the placeholders of a signing template
 * (/*TS*/, /*SALT*/, /*MODEL*/, /*ACCOUNT_ID*/, /*DEVICE_ID*/) and hashes the result; the server
 * rebuilds the same string from the form fields. A book key from the server is decrypted to the
 * hex text of the file key, and every book file is decrypted with that key. For storage the
 * server key is re-wrapped with a key kept in the book's deployment.done file (storeKey), and
 * convertKey undoes that wrapping.
 */
package tw.zallevia.voler.cores

import android.os.Build
import android.util.Base64
import app.apikey.CredentialManager
import app.apikey.EncodedStrings
import app.sync.TimeSyncService
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.security.APIKeyHashHelper

object Security {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /** The stored key of a book: the deployment.done content and the bookshelf key. */
    data class KeyStoreObject(val doneContent: String, val key: String)

    /** The values every signed form carries, in the order callers destructure them. */
    data class SecretRecord(
        val timestamp: Long,
        val accountId: String,
        val model: String,
        val deviceId: String,
        val secret: String,
    )

    /** The shared salt: row 0 of the app's encoded strings. */
    private fun salt(): String = EncodedStrings.INSTANCE[0] ?: ""

    fun secret(template: String): SecretRecord {
        val app = TaiwanCloudLibraryApplication.instance
        val timestamp = TimeSyncService.getInstance().getSyncedTimeSec()
        val accountId = app.accountState.userIdLive.value as String? ?: ""
        val model = Build.MODEL ?: ""
        val deviceId = CredentialManager.instance.getInstallationId(app)
        val filled = template
            .replace("/*TS*/", timestamp.toString())
            .replace("/*SALT*/", salt())
            .replace("/*MODEL*/", model)
            .replace("/*ACCOUNT_ID*/", accountId)
            .replace("/*DEVICE_ID*/", deviceId)
        return SecretRecord(timestamp, accountId, model, deviceId, APIKeyHashHelper.sha256(filled))
    }

    fun sha1(value: String): ByteArray =
        MessageDigest.getInstance("SHA-1").digest(value.toByteArray(Charsets.UTF_8))

    private fun sha256(value: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))

    private fun aes(mode: Int, key: ByteArray, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
        return cipher.doFinal(data)
    }

    /** Decrypts the server's book key; the result is the ASCII hex text of the file key. */
    fun decryptBookKey(bookId: String, key: ByteArray): ByteArray =
        aes(Cipher.DECRYPT_MODE, sha256(salt() + bookId), key)

    /** Decrypts one book file with the file key. */
    fun decryptFile(file: File, key: ByteArray): ByteArray =
        aes(Cipher.DECRYPT_MODE, key, file.readBytes())

    /**
     * Re-wraps the server key (Base64) for storage: first is the text for deployment.done, second
     * the bookshelf key.
     */
    fun storeKey(bookId: String, key: String): Pair<String, String> {
        val fileKey = ByteArray(16).also { SecureRandom().nextBytes(it) }.toHex()
        val wrapped = aes(Cipher.ENCRYPT_MODE, sha256(fileKey + bookId), Base64.decode(key, Base64.DEFAULT))
        return Pair(fileKey, Base64.encodeToString(wrapped, Base64.NO_WRAP))
    }

    /** Undoes storeKey: gives back the server key bytes for decryptBookKey. */
    fun convertKey(bookId: String, keyStoreObject: KeyStoreObject): ByteArray =
        aes(
            Cipher.DECRYPT_MODE,
            sha256(keyStoreObject.doneContent.trim() + bookId),
            Base64.decode(keyStoreObject.key, Base64.DEFAULT),
        )
}

fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

/** Turns hex text (two digits a byte) into bytes. */
fun decodeHex(hex: String): ByteArray {
    val text = hex.trim()
    check(text.length % 2 == 0) { "Must have an even length" }
    return ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}

@JvmName("decodeHexOf")
fun String.decodeHex(): ByteArray = decodeHex(this)
