/*
 * Single shared ExpiryState value that carries no seconds field.
 */
package app.repair;

public final class EmptyState extends ExpiryState {
    public static final EmptyState INSTANCE = new EmptyState();
}
