/*
 * Singleton wrapper for the U4.c_2 primitive: a() and c() both report U4.c_2, and b() wraps a
 * keyset handle in a PrefixedAeadWrapper. LOGGER also records that wrapper's decryption messages.
 */
package crypto.keyset;

import B6.x_2;

import U4.m_2;

import java.util.logging.Logger;

public final class AeadKeyManager implements m_2 {
    public static final Logger LOGGER = Logger.getLogger(AeadKeyManager.class.getName());
    public static final AeadKeyManager INSTANCE = new AeadKeyManager();

    @Override
    public final Class a() {
        return U4.c_2.class;
    }

    @Override
    public final Object b(x_2 keysetHandle) {
        return new PrefixedAeadWrapper(keysetHandle);
    }

    @Override
    public final Class c() {
        return U4.c_2.class;
    }
}
