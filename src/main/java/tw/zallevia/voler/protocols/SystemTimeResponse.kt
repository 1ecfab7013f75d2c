package tw.zallevia.voler.protocols

// 系統時間回應
data class SystemTimeResponse(
    val serverTimestamp: Long? = null,      // Unix timestamp (秒)
    val serverTimestampMs: Long? = null,    // Unix timestamp (毫秒)
    val iso8601: String? = null,            // ISO 8601 格式
    val timezone: String? = null,           // 時區
    val toleranceSeconds: Int? = null       // 建議的容差時間
)
