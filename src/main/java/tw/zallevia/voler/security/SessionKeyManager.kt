/*
 * Decrypts RSA-OAEP ciphertext and makes RSA-PSS signatures with a caller-supplied private key,
 * with both fixed to SHA-256. Each function logs any failure, including bad Base64 input, and
 * wraps it in its own SessionKeyException subtype, so callers handle one exception type per
 * operation. The object holds no state.
 */
package tw.zallevia.voler.security

import android.util.Base64
import android.util.Log
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PSSParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 *   Session Key 的 RSA-OAEP 解密與 RSA-PSS 簽署
 */
object SessionKeyManager {

    /**
     *  使用非對稱金鑰解密資料（RSA-OAEP SHA-256）
     *
     * @param encryptedData Base64 編碼的加密資料
     * @param privateKey 私鑰
     * @return 解密後的原始資料
     */
    @Throws(SessionKeyException.DecryptionFailed::class)
    fun decryptData(encryptedData: String, privateKey: PrivateKey): ByteArray {
        return try {
            val encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT)
            // The transformation name alone leaves the MGF1 digest to the provider. The explicit
            // spec below pins both the OAEP digest and MGF1 to SHA-256 with an empty label, and
            // the encrypting side must match it or decryption fails.
            val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")

            // 配置 OAEP 參數，必須與加密端完全一致
            val oaepParams = OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT
            )

            cipher.init(Cipher.DECRYPT_MODE, privateKey, oaepParams)

            // This returns the plaintext bytes; ciphertext made with other padding parameters or
            // for another key throws here and is wrapped below.
            cipher.doFinal(encryptedBytes)
        } catch (e: Exception) {
            android.util.Log.e("SessionKeyManager", "Decryption failed", e)
            throw SessionKeyException.DecryptionFailed(e)
        }
    }

    /**
     *  使用私鑰簽署資料，返回 Base64 編碼的簽名
     * 使用 SHA256withRSA/PSS 算法
     *
     * @param data 要簽署的資料
     * @param privateKey 私鑰
     * @return Base64 編碼的簽名
     */
    @Throws(SessionKeyException.SigningFailed::class)
    fun signData(data: ByteArray, privateKey: PrivateKey): String {
        return try {
            // PSS is configured with SHA-256 for both the hash and MGF1, and with a 32-byte salt,
            // which is the length of a SHA-256 digest.
            val signature = Signature.getInstance("SHA256withRSA/PSS")

            // 配置 PSS 參數（SHA-256、MGF1）
            val pssParams = PSSParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA256,
                32,  // salt length
                1    // trailer field
            )
            signature.setParameter(pssParams)
            signature.initSign(privateKey)
            signature.update(data)

            val signedBytes = signature.sign()
            // NO_WRAP gives one unbroken Base64 line, whereas DEFAULT, used when decoding, also
            // accepts line breaks.
            Base64.encodeToString(signedBytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            android.util.Log.e("SessionKeyManager", "Signing failed", e)
            throw SessionKeyException.SigningFailed(e)
        }
    }
}
