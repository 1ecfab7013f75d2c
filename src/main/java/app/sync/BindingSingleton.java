/*
 * Supplies two shared BindingSource instances, primary and secondary, built at class load.
 */
package app.sync;

public final class BindingSingleton extends BindingSource {
    public static final BindingSingleton primary = new BindingSingleton();
    public static final BindingSingleton secondary = new BindingSingleton();
}
