/*
 * Builds an OkHttp certificate pinner that pairs every listed host with every SHA-256 key pin,
 * then installs it on a caller-supplied client builder. Callers pass their builder through apply
 * before building the client, so the pins are fixed for that client.
 */
package tw.zallevia.voler.network

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/** OkHttp 憑證鎖定設定 */
object CertificatePinning {
    // 憑證鏈 SPKI 的 SHA-256 雜湊。
    // 格式：`sha256/<base64-of-sha256-spki>`。
    private val PINS: List<String> = listOf(
        "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
        "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
        "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
        "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
        "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E="
    )

    // 要鎖定的主機。
    private val DEFAULT_HOSTS: List<String> = listOf(
        "www.library.example",
        "library.example",
        "*.library.example"
    )

    /**
     * Mutates and returns the same builder so it can be chained, replacing any pinner the builder
     * already held.
     */
    fun apply(builder: OkHttpClient.Builder, hosts: List<String> = DEFAULT_HOSTS): OkHttpClient.Builder {
        // With an empty host list the builder is returned untouched, so any pinner set earlier
        // stays in place.
        if (hosts.isEmpty()) return builder
        // 每個主機都套用全部的 PIN。
        val pinnerBuilder = CertificatePinner.Builder()
        // With the default lists this adds 3 hosts × 5 pins = 15 entries; OkHttp accepts a
        // connection when any pin for the matched host appears in the certificate chain.
        hosts.forEach { host -> PINS.forEach { pin -> pinnerBuilder.add(host, pin) } }
        val newPinner = pinnerBuilder.build()

        builder.certificatePinner(newPinner)
        return builder
    }
}
