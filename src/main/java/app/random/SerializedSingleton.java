/*
 * The serialized form of DefaultRandomSource. readResolve replaces each deserialized copy with
 * RandomSource.DEFAULT.
 */
package app.random;

import java.io.Serializable;

public final class SerializedSingleton implements Serializable {
    public static final SerializedSingleton INSTANCE = new SerializedSingleton();

    private final Object readResolve() {
        return RandomSource.DEFAULT;
    }
}
