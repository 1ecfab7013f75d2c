/*
 * Implements MacPrimitive over a whole key set. computeMac uses only the primary entry and returns
 * L_2.l applied to that entry's output prefix and the computed MAC. verifyMac tries every key
 * whose prefix matches the tag's first five bytes, then every key with an empty prefix. Keys of
 * the LEGACY output prefix type run the data through L_2.l with MacWrapperFactory.legacySuffix
 * before MACing, on both paths. The constructor registers the set with MonitoringContext only when
 * keysetInfo has entries, but both monitor fields hold MonitoringContext.defaultMonitor either
 * way.
 */
package crypto.mac;

import app.core.AppCheckBuilder;
import app.text.AppHelpers;
import app.ui.theme.MonitoringClient;
import app.ui.theme.MonitoringClientRegistry;
import app.ui.theme.MonitoringContext;

import androidx.room.L_2;

import crypto.proto.OutputPrefixType;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import primitives.KeyParameters;
import primitives.MacPrimitive;
import primitives.PrimitiveEntry;

import security.KeysetInfo;

public final class PrefixedMac implements MacPrimitive {
    public final AppCheckBuilder primitiveSet;
    public final AppHelpers computeMonitor;
    public final AppHelpers verifyMonitor;

    public PrefixedMac(final AppCheckBuilder primitiveSet) {
        this.primitiveSet = primitiveSet;
        if (!((KeysetInfo)primitiveSet.keysetInfo).entries.isEmpty()) {
            final AppHelpers defaultMonitor = MonitoringContext.defaultMonitor;
            MonitoringClient client = (MonitoringClient) MonitoringClientRegistry.INSTANCE.currentClient.get();
            if (client == null) {
                client = MonitoringClientRegistry.DEFAULT_CLIENT;
            }
            MonitoringContext.register(primitiveSet);
            client.getClass();
            this.computeMonitor = defaultMonitor;
            this.verifyMonitor = defaultMonitor;
        } else {
            final AppHelpers defaultMonitor2 = MonitoringContext.defaultMonitor;
            this.computeMonitor = defaultMonitor2;
            this.verifyMonitor = defaultMonitor2;
        }
    }

    @Override
    public void verifyMac(final byte[] array, byte[] data) throws GeneralSecurityException {
        // Because the first five bytes are read as the prefix, a tag of five bytes or fewer is
        // rejected before any key is tried, including keys with an empty prefix.
        if (array.length <= 5) {
            this.verifyMonitor.getClass();
            throw new GeneralSecurityException("tag too short");
        }
        // Example: a 21-byte tag splits into a 5-byte prefix and a 16-byte remainder, and prefixed
        // keys check only that remainder.
        final byte[] copy = Arrays.copyOf(array, 5);
        final byte[] copyOfRange = Arrays.copyOfRange(array, 5, array.length);
        final AppCheckBuilder primitiveSet = this.primitiveSet;
        // First the keys whose output prefix matches the tag's first five bytes.
        for (final PrimitiveEntry entry : (List<PrimitiveEntry>) primitiveSet.entriesForPrefix(copy)) {
            byte[] verifyData;
            // Applies the same L_2.l step that computeMac uses when the primary key is LEGACY,
            // chosen per entry so that keys sharing a prefix can differ in type.
            if (entry.outputPrefixType.equals(OutputPrefixType.LEGACY)) {
                verifyData = L_2.l(data, MacWrapperFactory.legacySuffix);
            } else {
                verifyData = data;
            }
            try {
                ((MacPrimitive)entry.primitive).verifyMac(copyOfRange, verifyData);
                this.verifyMonitor.getClass();
            }
            catch (GeneralSecurityException ex) {
                MacWrapperFactory.logger.info("tag prefix matches a key, but cannot verify: " + ex);
                // A failed check only logs and moves to the next candidate; the first success
                // returns at once.
                continue;
            }
            return;
        }
        // Then the keys without an output prefix, against the whole tag.
        final Iterator<PrimitiveEntry> iterator2 = ((List<PrimitiveEntry>) primitiveSet.entriesForPrefix(KeyParameters.EMPTY_PREFIX)).iterator();
        while (iterator2.hasNext()) {
            final PrimitiveEntry entry2 = iterator2.next();
            try {
                ((MacPrimitive)entry2.primitive).verifyMac(array, data);
                this.verifyMonitor.getClass();
                return;
            }
            catch (GeneralSecurityException ex2) {
                continue;
            }
        }
        this.verifyMonitor.getClass();
        // Reached when no candidate in either group verified, including when both groups are
        // empty.
        throw new GeneralSecurityException("invalid MAC");
    }

    @Override
    public byte[] computeMac(final byte[] array) throws GeneralSecurityException {
        final AppHelpers computeMonitor = this.computeMonitor;
        final AppCheckBuilder primitiveSet = this.primitiveSet;
        try {
            byte[] macInput;
            if (((PrimitiveEntry)primitiveSet.primary).outputPrefixType.equals(OutputPrefixType.LEGACY)) {
                macInput = L_2.l(array, MacWrapperFactory.legacySuffix);
            } else {
                macInput = array;
            }
            final byte[] copy = ((PrimitiveEntry)primitiveSet.primary).outputPrefix;
            byte[] copy2;
            // A null prefix stays null through the copy and is handed to L_2.l as is.
            if (copy == null) {
                copy2 = null;
            } else {
                copy2 = Arrays.copyOf(copy, copy.length);
            }
            final byte[] mac = L_2.l(copy2, ((MacPrimitive)((PrimitiveEntry)primitiveSet.primary).primitive).computeMac(macInput));
            computeMonitor.getClass();
            return mac;
        }
        catch (GeneralSecurityException ex) {
            computeMonitor.getClass();
            // The same exception is rethrown after the monitor call, so callers see the primary
            // primitive's own failure.
            throw ex;
        }
    }
}
