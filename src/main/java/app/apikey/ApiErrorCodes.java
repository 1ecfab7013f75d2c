/*
 * Holds a read-only set of four error code strings for API key checks and request-signing checks.
 */
package app.apikey;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class ApiErrorCodes {
    public static final Set ERROR_CODES = SetsKt.setOf(new String[]{"INVALID_API_KEY", "INVALID_SIGNATURE", "REQUEST_SIGNING_REQUIRED", "MISSING_HEADERS"});
}
