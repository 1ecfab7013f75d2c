/*
 * Holds two shared SettingKey constants, one wrapping Sizes.DEFAULT and one wrapping 4.
 */
package app.core2;

import app.render.Sizes;

public abstract class Defaults {
    public static final SettingKey defaultSize = new SettingKey(Sizes.DEFAULT);
    public static final SettingKey emptyValue = new SettingKey(4);
}
