/*
 * AEAD built over a keyset. Encryption uses the entry held in keysetHandle.g and combines a copy
 * of that entry's c bytes with the ciphertext through L_2.l. Decryption first tries the entries
 * that match the input's first five bytes, then the entries listed under U4.b_2.a against the
 * whole input. Both monitors are set to p_2.a.
 */
package crypto.keyset;

import B6.x_2;

import U4.k;

import androidx.room.L_2;

import app.ui.theme.f_2;
import app.ui.theme.g_2;
import app.ui.theme.p_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

public final class PrefixedAeadWrapper implements U4.c_2 {
    public final x_2 keysetHandle;
    public final T0.b_2 encryptMonitor;
    public final T0.b_2 decryptMonitor;

    public PrefixedAeadWrapper(x_2 keysetHandle) {
        this.keysetHandle = keysetHandle;
        // Both branches assign the same monitor; the non-empty branch also reads a config from
        // g_2, falling back to g_2.c, and calls p_2.a with the handle.
        boolean empty = ((e5.a_2) keysetHandle.e).a.isEmpty();
        T0.b_2 monitor = p_2.a;
        if (!empty) {
            f_2 config = (f_2) g_2.b.a.get();
            if (config == null) {
                config = g_2.c;
            }
            p_2.a(keysetHandle);
            config.getClass();
            this.encryptMonitor = monitor;
            this.decryptMonitor = monitor;
            return;
        }
        this.encryptMonitor = monitor;
        this.decryptMonitor = monitor;
    }

    @Override
    public final byte[] a(byte[] bArr, byte[] bArr2) throws GeneralSecurityException {
        T0.b_2 monitor = this.encryptMonitor;
        x_2 keysetHandle = this.keysetHandle;
        try {
            int i = ((k) keysetHandle.g).f;
            byte[] bArr3 = ((k) keysetHandle.g).c;
            // A null c is passed on as null instead of being copied.
            byte[] copyOf = bArr3 == null ? null : Arrays.copyOf(bArr3, bArr3.length);
            // The entry's b field, cast to U4.c_2, encrypts the plaintext with the associated
            // data.
            byte[] a = ((U4.c_2) ((k) keysetHandle.g).b).a(bArr, bArr2);
            byte[] a2 = L_2.l(copyOf, a);
            monitor.getClass();
            return a2;
        } catch (GeneralSecurityException e) {
            monitor.getClass();
            // Failures are rethrown unchanged after the monitor is touched.
            throw e;
        }
    }

    @Override
    public final byte[] b(byte[] bArr, byte[] bArr2) throws GeneralSecurityException {
        byte[] b;
        // Only inputs longer than five bytes try the prefix-matched entries; a 30-byte input, for
        // example, splits into a 5-byte prefix and 25 bytes of ciphertext.
        if (bArr.length > 5) {
            byte[] copyOf = Arrays.copyOf(bArr, 5);
            byte[] copyOfRange = Arrays.copyOfRange(bArr, 5, bArr.length);
            // Entries returned by keysetHandle.p for the prefix are tried in order; the first that
            // decrypts wins, and each failure is logged before the next entry is tried.
            for (k entry : (List<k>) this.keysetHandle.p(copyOf)) {
                try {
                    b = ((U4.c_2) entry.b).b(copyOfRange, bArr2);
                    this.decryptMonitor.getClass();
                    return b;
                } catch (GeneralSecurityException e) {
                    AeadKeyManager.LOGGER.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
                }
            }
        }
        // The fallback entries get the full input, including its first five bytes, and their
        // failures are ignored without logging.
        for (k rawEntry : (List<k>) this.keysetHandle.p(U4.b_2.a)) {
            try {
                b = ((U4.c_2) rawEntry.b).b(bArr, bArr2);
                this.decryptMonitor.getClass();
                return b;
            } catch (GeneralSecurityException e2) {
            }
        }
        this.decryptMonitor.getClass();
        // Reached only when every candidate entry has failed, or when no entry exists at all.
        throw new GeneralSecurityException("decryption failed");
    }
}
