/*
 * Adapts a java.util.Random from a subclass to RandomSource. nextInt2 returns a value in [0,
 * bound) and throws IllegalArgumentException when bound is not positive.
 */
package app.random;

import java.util.Random;

public abstract class JavaRandomSource extends RandomSource {
    public abstract Random random();

    @Override
    public final int nextInt2(int bound) {
        return random().nextInt(bound);
    }

    public JavaRandomSource() {
        super(0);
    }
}
