/*
 * Persists an in-progress sign-in request's state and verifier in SharedPreferences, together with
 * a start time read from clock. It loads the request back only while both values are present and
 * not too old. load clears the stored values once they expire, so a later load returns null
 * without a new save.
 */
package app.sync;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import app.init.LazyInit;

public final class PkceStateStore {

    // Saved state is discarded after 15 minutes
    private static final long MAX_STATE_AGE_MILLIS = 900000;

    public final SharedPreferences preferences;

    public final Function0<Object> clock;

    public PkceStateStore(SharedPreferences sharedPreferences) {
        LazyInit lazyInit = new LazyInit(24);
        this.preferences = sharedPreferences;
        this.clock = lazyInit;
    }

    public final void save(AppleSignInRequest appleSignInRequest) {
        // All three values go into one edit. apply updates memory at once and writes to disk in
        // the background.
        this.preferences.edit().putString("state", appleSignInRequest.getState()).putString("verifier", appleSignInRequest.getVerifier()).putLong("startedAtElapsedRealtime", ((Number) this.clock.invoke()).longValue()).apply();
    }

    public final void clear() {
        this.preferences.edit().remove("state").remove("verifier").remove("startedAtElapsedRealtime").apply();
    }

    public final AppleSignInRequest load() {
        SharedPreferences sharedPreferences = this.preferences;
        String state = sharedPreferences.getString("state", null);
        String verifier = sharedPreferences.getString("verifier", null);
        // A missing or empty value means no saved request; nothing is cleared in that case.
        if (state == null || state.length() == 0 || verifier == null || verifier.length() == 0) {
            return null;
        }
        // A missing start time reads as 0.
        long startedAt = sharedPreferences.getLong("startedAtElapsedRealtime", 0);
        long now = ((Number) this.clock.invoke()).longValue();
        // A clock reading earlier than the start also counts as stale. Example: with a start of
        // 1,000,000 and a reading of 1,900,001, the age is 900,001, which exceeds 900,000, so the
        // values are cleared. At exactly 900,000 the request is still returned.
        if (now < startedAt || now - startedAt > MAX_STATE_AGE_MILLIS) {
            clear();
            return null;
        }
        return new AppleSignInRequest(state, verifier);
    }
}
