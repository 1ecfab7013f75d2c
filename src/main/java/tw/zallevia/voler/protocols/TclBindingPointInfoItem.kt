/*
 * Holds a binding's point figures: amount, period and available amount, each of which may be null.
 */
package tw.zallevia.voler.protocols

data class TclBindingPointInfoItem(
    val amount: Int?,
    val period: String?,
    val availableAmount: Int?
)
