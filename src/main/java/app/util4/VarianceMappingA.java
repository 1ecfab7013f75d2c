/*
 * Case table indexed by KVariance ordinal. Slots 0, 1 and 2 get cases 1, 2 and 3, and any further
 * slot stays 0.
 */
package app.util4;

public abstract class VarianceMappingA {
	// Switch case index per KVariance ordinal
	public static final int[] $EnumSwitchMapping$0;

	static {
		int[] mapping = new int[KVariance.values().length];
		try {
			KVariance variance = KVariance.INVARIANT;
			mapping[0] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			KVariance variance = KVariance.INVARIANT;
			mapping[1] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			KVariance variance = KVariance.INVARIANT;
			mapping[2] = 3;
		} catch (NoSuchFieldError e) {
		}
		$EnumSwitchMapping$0 = mapping;
	}
}
