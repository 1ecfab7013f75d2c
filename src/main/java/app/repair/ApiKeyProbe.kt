/*
 * Decides whether apiKey is still accepted by the server, using one signed renting-list request.
 * It first fills the signing placeholders and compares the filled account id with the key. A
 * mismatch returns UNDETERMINED without any request. The response and its failures then map to a
 * verdict: an explicit success is ACCEPTED, and HTTP errors are judged by status and error-body
 * code. A signing-recovery failure is REJECTED. Everything else is UNDETERMINED and logs only the
 * exception class name.
 */
package app.repair

import android.util.Log
import app.sync.RequestSigner
import com.google.gson.JsonParser
import retrofit2.HttpException
import tw.zallevia.voler.network.RequestSigningRecoveryException
import tw.zallevia.voler.protocols.TclProtocolApi
import java.util.Locale

/**
 * 既定 [probeApiKey] 的真實探測體。以簽署欄位呼叫租借清單一次：
 * - 回應 success → [ProbeVerdict.ACCEPTED]（key 仍有效）。
 * - 4xx（狀態碼不在 [undeterminedProbeStatusCodes]、錯誤碼非 REQUEST_EXPIRED）或簽署復原例外 → [ProbeVerdict.REJECTED]。
 * - 其餘 → [ProbeVerdict.UNDETERMINED]。
 * 單向收錄：本函式只產出 ACCEPTED/REJECTED/UNDETERMINED，不寫 HTTP 狀態碼進紀錄。
 */
suspend fun probeApiKey(apiKey: String, dataSource: RepairLiveOperations): ProbeVerdict {
    // 簽署佔位解出的帳號與 probe key 不一致 →「無法定論」。
    val injected = RequestSigner.fillPlaceholders("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/")
    // The signed fields are only used with the key of the same account. For example, filled
    // accountId "A" with apiKey "B" returns UNDETERMINED.
    if (injected.accountId != apiKey) return ProbeVerdict.UNDETERMINED
    return try {
        val response = TclProtocolApi.retrofitService.getRentingList(
            accountId = apiKey,
            model = injected.model,
            deviceId = injected.deviceId,
            timestamp = injected.timestamp,
            secret = injected.secret,
        )
        // A success that is null or false gives UNDETERMINED, not REJECTED; only an explicit true
        // accepts the key.
        if (response.success == true) ProbeVerdict.ACCEPTED else ProbeVerdict.UNDETERMINED
    } catch (error: HttpException) {
        // 錯誤本文的 error.code（缺則取頂層 code），轉大寫；無本文或解析失敗為 null。
        val errorCode: String? = try {
            // string() consumes the OkHttp body, so it is read once, here.
            error.response()?.errorBody()?.let { errorBody ->
                val body = JsonParser.parseString(errorBody.string()).asJsonObject
                // The nested error.code wins; the top-level code is used only when the nested one
                // is missing or not a primitive. For example,
                // {"code":"x","error":{"code":"request_expired"}} yields "REQUEST_EXPIRED".
                val code = body.getAsJsonObject("error")?.get("code")?.takeIf { it.isJsonPrimitive }?.asString
                    ?: body.get("code")?.takeIf { it.isJsonPrimitive }?.asString
                // Locale.ROOT keeps the uppercasing independent of the device locale.
                code?.uppercase(Locale.ROOT)
            }
        } catch (parseError: Exception) {
            // A non-JSON body or a non-object root gives null here, so the status alone decides.
            null
        }
        // For example, 401 with body code REQUEST_EXPIRED is UNDETERMINED. A 4xx outside the set
        // with no usable body is REJECTED. A 2xx or 5xx is always UNDETERMINED.
        when (error.code()) {
            in 200..299 -> ProbeVerdict.UNDETERMINED
            in 400..499 -> when {
                // 集合內的狀態碼與 REQUEST_EXPIRED 皆「無法定論」，其餘 4xx 定為 REJECTED。
                error.code() in RetryableStatusCodes.RETRYABLE_CODES ||
                    errorCode == "REQUEST_EXPIRED" -> ProbeVerdict.UNDETERMINED
                else -> ProbeVerdict.REJECTED
            }
            else -> ProbeVerdict.UNDETERMINED
        }
    } catch (error: RequestSigningRecoveryException) {
        // This catch must stay before the generic Exception catch, or these failures would become
        // UNDETERMINED.
        ProbeVerdict.REJECTED
    } catch (error: Exception) {
        // timeout / network / parse 等 → 無法定論，保守不註銷。
        Log.w("RepairLiveOperations", "probeApiKey undetermined: ${error.javaClass.simpleName}")
        ProbeVerdict.UNDETERMINED
    }
}
