/*
 * Gives each thread its own Mac, because a javax.crypto.Mac keeps running state and cannot be
 * shared safely across threads. On a thread's first get, initialValue creates a Mac for the
 * configured algorithm through ProviderSelector.ALTERNATE and initialises it with the configured
 * key.
 */
package app.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MacThreadLocal extends ThreadLocal {
    public final MacConfig config;

    public MacThreadLocal(MacConfig config) {
        this.config = config;
    }

    @Override
    public final Object initialValue() {
        MacConfig macConfig = this.config;
        try {
            Mac mac = (Mac) ProviderSelector.ALTERNATE.implementation.create((String) macConfig.algorithm);
            mac.init((SecretKeySpec) macConfig.key);
            return mac;
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are wrapped as unchecked, so they surface from
            // ThreadLocal.get.
            throw new IllegalStateException(e);
        }
    }
}
