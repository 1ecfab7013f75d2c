package app.apikey

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * The AES key of the binding credentials, kept in the AndroidKeyStore under a fixed alias. With
 * create set, a missing key is made (AES-256, GCM, no padding, random IV per encryption).
 */
class BindingKeyStore(private val alias: String = "tcl_binding_credential_v1") {

    fun readKey(create: Boolean): KeyResult =
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            val existing = keyStore.getKey(alias, null) as? SecretKey
            when {
                existing != null -> FoundState(existing)
                keyStore.containsAlias(alias) -> UnavailableState("entry is not a secret key")
                !create -> KeyMissing
                else -> {
                    val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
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
            // Every failure keeps only the exception class name.
            UnavailableState(e.javaClass.simpleName)
        }
}
