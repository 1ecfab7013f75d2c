package tw.zallevia.voler.enums

/**
 * 支援的 CAPTCHA 提供者類型
 * TURNSTILE = "turnstile"
 * CUSTOM = "custom"
 * DISABLED = "disabled" (完全禁用驗證)
 */
enum class CaptchaProvider {
    TURNSTILE,
    CUSTOM,
    DISABLED;

    companion object {
        /**
         * 從字串轉換為 CaptchaProvider
         * @param value 字串值 (不區分大小寫)
         * @return CaptchaProvider 枚舉值
         */
        fun fromString(value: String?): CaptchaProvider {
            // lowercase() does not depend on the locale; null or unknown strings yield DISABLED,
            // just like an explicit "disabled".
            return when (value?.lowercase()) {
                "turnstile" -> TURNSTILE
                "custom" -> CUSTOM
                "disabled" -> DISABLED
                else -> DISABLED // 預設為禁用狀態
            }
        }
    }
}
