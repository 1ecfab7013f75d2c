/*
 * Subtype of N5.a_2 for the sources that ScopedProvider.of wraps in a caching provider.
 */
package di.scoped;

public interface ScopedProviderSource extends N5.a_2 {
}
