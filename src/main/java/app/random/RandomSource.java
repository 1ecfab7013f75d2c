/*
 * The base for bounded integer draws, with two shared instances, DEFAULT and PLATFORM. PLATFORM is
 * chosen once when the class loads, from the SDK version.
 */
package app.random;

import app.platform.SdkVersionHolder;
import app.random.platform.PlatformRandomSource;

public abstract class RandomSource {
    public static final DefaultRandomSource DEFAULT = new DefaultRandomSource();
    public static final JavaRandomSource PLATFORM;

    static {
        Integer num = SdkVersionHolder.sdkVersion;
        // An unknown version or 34 and above gives PlatformRandomSource. For example, 33 gives
        // BindingSource.
        PLATFORM = (num == null || num.intValue() >= 34) ? new PlatformRandomSource() : new BindingSource();
    }

    public RandomSource() {
    }

    public abstract int nextInt2(int bound);

    public RandomSource(int marker) {
    }
}
