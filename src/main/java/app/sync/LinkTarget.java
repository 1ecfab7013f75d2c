/*
 * Two shared sentinel instances, meant to be compared by reference.
 */
package app.sync;

public final class LinkTarget extends auth.AppleCallbackResult {
    public static final LinkTarget UNMATCHED = new LinkTarget();

    public static final LinkTarget BLOCKED = new LinkTarget();
}
