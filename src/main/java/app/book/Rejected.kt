/*
 * A rejection event that holds a message, as a kind of CaptchaEventBase.
 */
package app.book

data class Rejected(val message: String) : CaptchaEventBase()
