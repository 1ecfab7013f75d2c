/*
 * An event class that holds a repair upload decision, as a kind of CaptchaEventBase.
 */
package app.book

import app.repair.RepairUploadDecision

data class AwaitingDecision(val decision: RepairUploadDecision) : CaptchaEventBase()
