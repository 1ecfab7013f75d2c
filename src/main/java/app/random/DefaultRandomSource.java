/*
 * The default RandomSource, which forwards each draw to RandomSource.PLATFORM. When serialized it
 * is written as a SerializedSingleton, which reads back as RandomSource.DEFAULT, so one instance
 * remains after a round trip.
 */
package app.random;

import java.io.Serializable;

public final class DefaultRandomSource extends RandomSource implements Serializable {

    private final Object writeReplace() {
        return SerializedSingleton.INSTANCE;
    }

    @Override
    public final int nextInt2(int bound) {
        return RandomSource.PLATFORM.nextInt2(bound);
    }

    public DefaultRandomSource() {
        super(0);
    }
}
