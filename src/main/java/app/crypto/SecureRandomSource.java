/*
 * Returns a new byte array of the requested length filled from the SecureRandom held by a shared
 * SyncStore.
 */
package app.crypto;

import app.epub.web.SyncStore;

import java.security.SecureRandom;

public abstract class SecureRandomSource {
    public static final SyncStore secureRandoms = new SyncStore(7);

    public static byte[] randomBytes(int length) {
        // A negative length throws NegativeArraySizeException, and zero returns an empty array.
        byte[] bytes = new byte[length];
        ((SecureRandom) secureRandoms.get()).nextBytes(bytes);
        return bytes;
    }
}
