/*
 * Carries a display flag, integer point period type and quota, an optional point description and
 * two optional prompt texts.
 */
package tw.zallevia.voler.protocols

data class TclChateauxBorrowing(
    val showAvailablePoint: Boolean,
    val pointPeriodType: Int,
    val pointPeriodQuota: Int,
    val pointDescription: String?,
    val notEnoughQuotaAndCoinPrompt: String?,
    val upperBoundLimitPrompt: String?,
)
