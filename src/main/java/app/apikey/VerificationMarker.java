/*
 * An empty marker interface with no members; implementing it only tags a type.
 */
package app.apikey;

public interface VerificationMarker {
}
