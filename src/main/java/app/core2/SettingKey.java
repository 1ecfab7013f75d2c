/*
 * Mutable holder whose get returns whatever value the field currently holds, with no copy or
 * default.
 */
package app.core2;

import di.scoped.ScopedProviderSource;

public final class SettingKey implements ScopedProviderSource {
    public Object value;

    public SettingKey(Object value) {
        this.value = value;
    }

    @Override // di.scoped.ScopedProviderSource
    public Object get() {
        return this.value;
    }
}
