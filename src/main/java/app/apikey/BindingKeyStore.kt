/*
 * Each call reopens the Android key store and looks up the alias, so the result reflects the store
 * at that moment; any exception while loading, reading or generating becomes UnavailableState,
 * which keeps only the exception's class name.
 */
package app.apikey

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * The AES key that seals binding credentials, kept in the Android key store under [alias].
 * With [keyState] `required`, a missing key is created.
 */
class BindingKeyStore(private val alias: String = "tcl_binding_credential_v1") {
    fun keyState(required: Boolean): KeyResult {
        return try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            val key = keyStore.getKey(alias, null) as? SecretKey
            when {
                key != null -> FoundState(key)
                // Without required, an absent key is only reported, so a read path never creates
                // one.
                !required -> KeyMissing
                else -> {
                    val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                    // The spec is built under the same alias as the lookup, so the next call finds
                    // this key; it allows both encrypt and decrypt in GCM with no padding.
                    generator.init(
                        KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setKeySize(256)
                            .build()
                    )
                    FoundState(generator.generateKey())
                }
            }
        } catch (e: Exception) {
            UnavailableState(e.javaClass.simpleName)
        }
    }
}
