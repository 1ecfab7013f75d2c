/*
 * Shared singletons: the default context factory and the SettingKey it puts into builder extras.
 */
package app.core2;

import app.lang.Unit;

public abstract class Providers {
    public static final DefaultContextFactory contextFactory = new DefaultContextFactory();
    public static final SettingKey defaultValues = new SettingKey(Unit.INSTANCE);
}
