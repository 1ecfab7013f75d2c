/*
 * An event class that holds a repair confirmation, as a kind of CaptchaEventBase.
 */
package app.book

import app.repair.RepairConfirmation

data class Confirming(val confirmation: RepairConfirmation) : CaptchaEventBase()
