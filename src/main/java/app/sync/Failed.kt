/*
 * Carries the reason text as the failed case of auth.AppleCallbackResult.
 */
package app.sync

data class Failed(val reason: String) : auth.AppleCallbackResult()
