/*
 * Derives a client from the given OkHttpClient through newBuilder, keeping its settings but
 * setting 30-second connect and read timeouts; the base client is left unchanged.
 */
package app.sync;

import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public final class HttpClientHolder {
    public final OkHttpClient client;

    public HttpClientHolder(OkHttpClient base) {
        OkHttpClient.Builder builder = base.newBuilder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(30L, timeUnit);
        builder.readTimeout(30L, timeUnit);
        this.client = builder.build();
    }
}
