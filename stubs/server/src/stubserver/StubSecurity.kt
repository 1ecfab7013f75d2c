/*
 * Stand-in backend (stub server), not part of the app: the security API (request-challenge,
 * get-api-key, QR cross-device sessions, system time), the captcha API (config and SVG image), the
 * 426 "update required" gate on X-App-Version, and the checks of signed requests (API key hash,
 * installation, timestamp, nonce, HMAC signature).
 */
package stubserver

import java.security.PublicKey
import java.time.Instant
import java.util.Base64

class StubSecurity(private val state: StubState) {
    private class Challenge(val bytes: ByteArray, val publicKeyPem: String, val installationId: String?,
                            val trustLevel: String, val expiresAt: Long)

    private class QrSession(val installationId: String, val userId: String, val expiresAt: Long,
                            var verified: Boolean = false, var proof: String? = null, var used: Boolean = false)

    private val challenges = HashMap<String, Challenge>()
    private val qrSessions = HashMap<String, QrSession>()
    private val captchas = HashMap<String, String>()

    /** 426 with an update prompt when the client's X-App-Version is below the data's minimum. */
    fun versionGate(call: Call): Reply? {
        val version = call.header("X-App-Version") ?: return null
        if (!state.versionBelow(version, state.data.minAppVersion)) return null
        return Reply.json(426, mapOf(
            "success" to false,
            "error" to mapOf("code" to "UPDATE_REQUIRED", "message" to "minimum version ${state.data.minAppVersion}"),
            "userMessage" to mapOf("title" to "請更新 APP", "body" to "此版本 ($version) 已不再支援，請更新至 ${state.data.minAppVersion} 以上。"),
            "storeUrl" to state.data.updateStoreUrl,
        ))
    }

    private fun error(status: Int, code: String, message: String, extra: Map<String, Any?> = emptyMap()) =
        Reply.json(status, mapOf("error" to mapOf("code" to code, "message" to message) + extra))

    /** /api/security/... and /api/system/time */
    fun handle(call: Call, seg: List<String>): Reply = synchronized(state) {
        when (seg.joinToString("/").let { if (seg.firstOrNull() == "security" && seg.getOrNull(1) == "qr" && seg.getOrNull(2) == "poll") "security/qr/poll" else it }) {
            "system/time" -> {
                val now = System.currentTimeMillis()
                Reply.ok(mapOf("serverTimestamp" to now / 1000, "serverTimestampMs" to now,
                    "iso8601" to Instant.ofEpochMilli(now).toString(), "timezone" to "Asia/Taipei",
                    "toleranceSeconds" to state.data.clockToleranceSeconds))
            }
            "security/request-challenge" -> requestChallenge(call)
            "security/get-api-key" -> getApiKey(call)
            "security/qr/create-session" -> createQr(call)
            "security/qr/poll" -> pollQr(call, seg.getOrElse(3) { "" })
            else -> Reply.notFound()
        }
    }

    private fun requestChallenge(call: Call): Reply {
        val pem = call.field("sessionPublicKey") ?: call.field("clientPublicKey")
            ?: return error(400, "MISSING_PUBLIC_KEY", "sessionPublicKey is required")
        val key: PublicKey = try { state.crypto.publicKeyFromPem(pem) } catch (e: Exception) {
            return error(400, "INVALID_PUBLIC_KEY", "sessionPublicKey is not an RSA public key")
        }
        val installationId = call.field("installation_id") ?: call.field("deviceId")
        val appCheck = call.field("appCheckToken")
        val turnstile = call.field("turnstileToken")
        val qrProof = call.field("qrVerificationProof") ?: call.field("qrVerificationToken")
        val trust = when {
            !appCheck.isNullOrEmpty() -> if (providerToken(appCheck, "appcheck")) "high"
                else return error(401, "APP_CHECK_TOKEN_INVALID", "App Check token rejected")
            !turnstile.isNullOrEmpty() -> if (providerToken(turnstile, "turnstile")) "low"
                else return error(401, "TURNSTILE_TOKEN_INVALID", "Turnstile token rejected")
            !qrProof.isNullOrEmpty() -> {
                val session = qrSessions.values.firstOrNull { it.proof == qrProof && !it.used }
                    ?: return error(401, "QR_PROOF_INVALID", "QR verification proof rejected")
                session.used = true
                "low"
            }
            call.json?.has("device_info") == true || call.json?.has("deviceInfo") == true -> "emergency"
            else -> return error(401, "NO_TOKEN", "no verification proof")
        }
        val bytes = ByteArray(32).also { state.random.nextBytes(it) }
        val sessionId = "ch-" + state.randomHex(12)
        challenges[sessionId] = Challenge(bytes, pem.filter { !it.isWhitespace() }, installationId, trust, state.now() + 120)
        return Reply.ok(mapOf("sessionId" to sessionId, "encryptedChallenge" to state.crypto.encryptTo(key, bytes), "expiresIn" to 120))
    }

    /**
     * Both provider tokens are checked as HS256 JWTs: the signature uses the stub's own shared
     * providerTokenKey, and the "iss" claim must name the provider ("appcheck" or "turnstile").
     * The public services work differently. Firebase App Check tokens are RS256 JWTs checked
     * against Firebase's published public keys. Cloudflare Turnstile tokens are checked by posting
     * them to Turnstile's siteverify endpoint.
     */
    private fun providerToken(token: String, issuer: String): Boolean =
        state.crypto.verifyIdToken(token)?.get("iss") == issuer

    private fun getApiKey(call: Call): Reply {
        val sessionId = call.field("sessionId") ?: return error(400, "MISSING_SESSION", "sessionId is required")
        val challenge = challenges.remove(sessionId) ?: return error(401, "CHALLENGE_NOT_FOUND", "unknown or used session")
        if (challenge.expiresAt < state.now()) return error(401, "CHALLENGE_EXPIRED", "challenge expired")
        val pem = call.field("sessionPublicKey") ?: call.field("clientPublicKey") ?: ""
        if (pem.filter { !it.isWhitespace() } != challenge.publicKeyPem) return error(401, "PUBLIC_KEY_MISMATCH", "not the key of this session")
        val key = state.crypto.publicKeyFromPem(pem)
        if (!state.crypto.verifyPss(key, challenge.bytes, call.field("signature") ?: ""))
            return error(401, "INVALID_CHALLENGE_SIGNATURE", "challenge signature does not verify")
        val installationId = call.field("installation_id") ?: call.field("installationId")
            ?: return error(400, "MISSING_INSTALLATION_ID", "installation_id is required")
        val ttl = when (challenge.trustLevel) { "high" -> state.data.apiKeyTtlSeconds * 4; "emergency" -> 86400; else -> state.data.apiKeyTtlSeconds }
        val apiKey = "sk_" + state.randomHex(24)
        state.apiKeys[state.crypto.sha256Hex(apiKey)] = ApiKeyRecord(apiKey, installationId,
            call.field("user_id") ?: call.field("uuid"), state.data.activeKeyId, challenge.trustLevel, state.now() + ttl)
        return Reply.ok(mapOf("encryptedAPIKey" to state.crypto.encryptTo(key, apiKey.toByteArray()), "ttl" to ttl,
            "activeKeyId" to state.data.activeKeyId, "serverTime" to state.now(), "trustLevel" to challenge.trustLevel))
    }

    private fun createQr(call: Call): Reply {
        val installationId = call.field("installation_id") ?: return error(400, "MISSING_INSTALLATION_ID", "installation_id is required")
        val userId = call.field("user_id") ?: return error(400, "MISSING_USER_ID", "user_id is required")
        if (userId !in state.users) return error(404, "USER_NOT_FOUND", "unknown user")
        val id = "qr-" + state.randomHex(10)
        qrSessions[id] = QrSession(installationId, userId, state.now() + 300)
        return Reply.ok(mapOf("sessionId" to id, "verifyUrl" to "${call.host}qr/$id", "expiresIn" to 300))
    }

    private fun pollQr(call: Call, id: String): Reply {
        val s = qrSessions[id] ?: return error(404, "SESSION_NOT_FOUND", "unknown session")
        if (call.header("X-Installation-ID") != s.installationId) return error(403, "INSTALLATION_MISMATCH", "not this installation's session")
        val left = (s.expiresAt - state.now()).toInt()
        return Reply.ok(when {
            s.verified -> mapOf("status" to "verified", "remainingSeconds" to maxOf(left, 0), "verificationProof" to s.proof)
            left <= 0 -> mapOf("status" to "expired", "remainingSeconds" to 0)
            else -> mapOf("status" to "pending", "remainingSeconds" to left)
        })
    }

    /** The page the QR code opens on the other device: GET shows it, POST with the user's password confirms. */
    fun qrPage(call: Call, id: String): Reply = synchronized(state) {
        val s = qrSessions[id] ?: return Reply.notFound()
        val user = state.users[s.userId]
        if (call.method == "POST") {
            when {
                s.expiresAt < state.now() -> return Reply.html("<p>QR 驗證已過期</p>")
                user?.password == null || user.password != call.field("password") -> return Reply.html("<p>密碼錯誤</p>")
                else -> { s.verified = true; s.proof = "qrp-" + state.randomHex(16) }
            }
            return Reply.html("<p>已確認，請回到原裝置。</p>")
        }
        Reply.html("""<html><body><h3>確認裝置登入</h3><p>帳號：${user?.email ?: s.userId}</p>
<form method="post"><input type="password" name="password" placeholder="密碼"/><button type="submit">確認</button></form></body></html>""")
    }

    /** /captcha/android and /captcha/config/android */
    fun captcha(call: Call, path: String): Reply = synchronized(state) {
        val c = state.data.captcha
        // The "turnstile" branch returns a freshly signed token on every request, with no
        // challenge run. The public Turnstile widget gets its token from Cloudflare only after its
        // challenge passes.
        when (path) {
            "config/android" -> Reply.ok(mapOf("success" to true, "error" to null, "payload" to mapOf(
                "provider" to (if (c.enabled) c.provider else "DISABLED"), "enabled" to c.enabled, "required" to c.required,
                "globalEnabled" to c.enabled, "minVersion" to c.minVersion, "siteKey" to c.siteKey,
                "widgetUrl" to "${call.host}captcha/turnstile",
                "fallback" to mapOf("enabled" to true, "provider" to "CUSTOM", "imageUrl" to "${call.host}captcha/android"),
                "updatePrompt" to mapOf("show" to (c.minVersion != null && state.versionBelow(call.header("X-App-Version") ?: "0", c.minVersion!!)),
                    "title" to "請更新 APP", "message" to "請更新至最新版本以使用驗證。"),
            )))
            // The Turnstile verification service: the outcome its widget posts to the page bridge.
            "turnstile" -> Reply.ok(mapOf("type" to "success", "data" to mapOf("token" to state.crypto.issueIdToken("turnstile", "widget-" + state.randomHex(4)))))
            "android" -> {
                val answer = (1..5).map { "ABCDEFGHJKMNPQRSTUVWXYZ23456789"[state.random.nextInt(31)] }.joinToString("")
                val id = "cap-" + state.randomHex(8)
                captchas[id] = answer
                val letters = answer.mapIndexed { i, ch ->
                    """<text x="${12 + i * 22}" y="${30 + (i % 2) * 6}" font-size="24" font-family="monospace">$ch</text>"""
                }.joinToString("")
                val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="130" height="44"><rect width="130" height="44" fill="#eef"/>$letters<line x1="0" y1="20" x2="130" y2="28" stroke="#99a"/></svg>"""
                Reply.bytes("image/svg+xml", svg.toByteArray(), mapOf("X-Captcha-Id" to id))
            }
            else -> Reply.notFound()
        }
    }

    /** True when captchaId names an issued captcha and the answer matches (case-insensitive); a captcha is used once. */
    fun captchaValid(captchaId: String?, answer: String?): Boolean {
        val expected = captchas.remove(captchaId ?: return false) ?: return false
        return expected.equals(answer?.trim(), ignoreCase = true)
    }

    /**
     * Checks a protected request (RequestSigningInterceptor's headers); null when it passes,
     * otherwise the 400/401 answer with the code the app recovers from.
     */
    fun checkSigned(call: Call): Reply? = checkSignature(call)?.also { state.signingRefusals.add(call.path) }

    private fun checkSignature(call: Call): Reply? {
        val hash = call.header("X-API-Key-Hash")
        val installation = call.header("X-Installation-ID")
        val signature = call.header("X-Signature")
        val nonce = call.header("X-Nonce")
        val timestamp = call.header("X-Timestamp")
        if (hash == null && signature == null) return error(400, "REQUEST_SIGNING_REQUIRED", "this path needs a signed request")
        if (hash == null || installation == null || signature == null || nonce == null || timestamp == null)
            return error(400, "MISSING_HEADERS", "signing headers missing")
        val key = state.apiKeys[hash]
        if (key == null || key.expiresAt < state.now() || key.installationId != installation)
            return error(401, "INVALID_API_KEY", "unknown, expired or foreign API key")
        val ts = timestamp.toLongOrNull() ?: return error(401, "INVALID_SIGNATURE", "bad timestamp")
        if (Math.abs(state.now() - ts) > state.data.clockToleranceSeconds)
            return error(401, "REQUEST_EXPIRED", "timestamp outside the allowed window", mapOf("serverTimestamp" to state.now()))
        val expected = state.crypto.requestSignature(key.activeKeyId, call.method, call.rawPath, timestamp, nonce, call.rawBody)
        if (expected == null || expected != signature) return error(401, "INVALID_SIGNATURE", "signature does not match")
        state.usedNonces.entries.removeIf { it.value < state.now() - 2 * state.data.clockToleranceSeconds }
        if (state.usedNonces.put(nonce, ts) != null) return error(401, "NONCE_REUSED", "nonce already used")
        return null
    }

    companion object {
        fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
    }
}
