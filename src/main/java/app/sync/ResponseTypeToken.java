/*
 * Gson type token whose captured type argument is Object.
 */
package app.sync;

import com.google.gson.reflect.TypeToken;

public final class ResponseTypeToken extends TypeToken<Object> {
}
