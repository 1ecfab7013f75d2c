/*
 * Pairs a user-facing message with a short error code and joins them into one string for display.
 */
package tw.zallevia.voler.security

data class CustomerErrorPresentation(val shortCode: String, val message: String) {
    fun toDisplayMessage(): String {
        // For example, message "Failed" and code "A1" give "Failed（錯誤代碼：A1）" with full-width
        // brackets.
        return "${message}（錯誤代碼：$shortCode）"
    }
}
