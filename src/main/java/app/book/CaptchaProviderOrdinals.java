/*
 * Maps each CaptchaProvider ordinal to a switch case number: CUSTOM to 1, TURNSTILE to 2 and
 * DISABLED to 3. The slot of any other constant stays 0.
 */
package app.book;

import tw.zallevia.voler.enums.CaptchaProvider;

public abstract class CaptchaProviderOrdinals {
	// Switch case index per CaptchaProvider ordinal
	public static final int[] $EnumSwitchMapping$0;

	static {
		int[] mapping = new int[CaptchaProvider.values().length];
		try {
			// If a constant is absent at run time, the NoSuchFieldError is caught and its slot is
			// skipped.
			mapping[CaptchaProvider.CUSTOM.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			mapping[CaptchaProvider.TURNSTILE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			mapping[CaptchaProvider.DISABLED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$EnumSwitchMapping$0 = mapping;
	}
}
