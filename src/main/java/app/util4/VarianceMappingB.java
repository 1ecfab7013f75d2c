/*
 * Same shape as VarianceMappingA, but with the first two cases swapped. Slot 1 is case 1, slot 0
 * is case 2, and slot 2 is still case 3.
 */
package app.util4;

public abstract class VarianceMappingB {
	// Switch case index per KVariance ordinal
	public static final int[] $EnumSwitchMapping$0;

	static {
		int[] mapping = new int[KVariance.values().length];
		try {
			KVariance variance = KVariance.INVARIANT;
			mapping[1] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			KVariance variance = KVariance.INVARIANT;
			mapping[0] = 2;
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
