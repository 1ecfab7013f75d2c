package app.codec

import java.util.Base64

/** "kc1:" followed by Base64 of the IV and the ciphertext. */
fun encodeWithPrefix(iv: ByteArray, ciphertext: ByteArray): String =
    "kc1:" + Base64.getEncoder().encodeToString(iv + ciphertext)
