/*
 * Turns a set of MAC primitives, grouped by output prefix, into a single PrefixedMac. Before
 * wrapping, it checks that every entry with ImageState parameters carries the output prefix those
 * parameters expect. The static logger and legacySuffix are read by PrefixedMac, and instance is
 * the object MacConfigRegistrar registers.
 */
package crypto.mac;

import app.core.AppCheckBuilder;
import app.keys.TypeUrl;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import primitives.KeyParameters;
import primitives.MacPrimitive;
import primitives.PrimitiveEntry;
import primitives.PrimitiveSetWrapper;

public final class MacWrapperFactory implements PrimitiveSetWrapper {
	
	public static final Logger logger;
	public static final byte[] legacySuffix;
	public static final MacWrapperFactory instance;
	
	@Override
	public Class primitiveClass() {
		return MacPrimitive.class;
	}
	
	@Override
	public Class inputPrimitiveClass() {
		return MacPrimitive.class;
	}

	@Override
	public Object wrap(final AppCheckBuilder appCheckBuilder) throws GeneralSecurityException {
		// Walks every prefix group, not only the primary entry, so one mismatched key anywhere in
		// the set makes wrap throw and no PrefixedMac is built.
		final Iterator<List<PrimitiveEntry>> iterator = ((ConcurrentHashMap)appCheckBuilder.entriesByPrefix).values().iterator();
		while (iterator.hasNext()) {
			for (PrimitiveEntry entry : iterator.next()) {
				final KeyParameters parameters = entry.parameters;
				// Entries whose parameters are of any other type pass through without a prefix
				// check.
				if (parameters instanceof ImageState) {
					final ImageState hmacParameters = (ImageState)parameters;
					byte[] copy = null;
					final byte[] copy2 = entry.outputPrefix;
					if (copy2 != null) {
						// The entry's prefix is copied before conversion; a null prefix stays
						// null.
						copy = Arrays.copyOf(copy2, copy2.length);
					}
					final TypeUrl fromBytes = TypeUrl.fromBytes(copy);
					if (!fromBytes.equals(hmacParameters.getOutputPrefix())) {
						throw new GeneralSecurityException("Mac Key with parameters " + hmacParameters.getParameters() + " has wrong output prefix (" + hmacParameters.getOutputPrefix() + ") instead of (" + fromBytes + ")");
					}
				}
			}
		}
		return new PrefixedMac(appCheckBuilder);
	}
	
	static {
		logger = Logger.getLogger(MacWrapperFactory.class.getName());
		legacySuffix = new byte[] { 0 };
		instance = new MacWrapperFactory();
	}
}
