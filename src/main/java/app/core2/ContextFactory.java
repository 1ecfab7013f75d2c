/*
 * Builds an app-check configuration from an Android context.
 */
package app.core2;

import android.content.Context;

public interface ContextFactory {
    AppCheckConfig create(Context context);
}
