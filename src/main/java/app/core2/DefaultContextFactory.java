/*
 * Creates an AppCheckConfig by building from the context, after storing Providers.defaultValues
 * mapped to Unit in the builder's extras map.
 */
package app.core2;

import android.content.Context;

import app.core.AppCheckBuilder;

import app.lang.Unit;

public final class DefaultContextFactory implements ContextFactory {
    @Override
    public final AppCheckConfig create(Context context) {
        AppCheckBuilder builder = new AppCheckBuilder(context);
        ((MapHolder) builder.extras).map.put(Providers.defaultValues, Unit.INSTANCE);
        return builder.build();
    }
}
