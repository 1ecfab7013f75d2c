/*
 * An event class that holds a repair completion report, as a kind of CaptchaEventBase.
 */
package app.book

import app.repair.RepairCompletionReport

data class Finished(val report: RepairCompletionReport) : CaptchaEventBase()
