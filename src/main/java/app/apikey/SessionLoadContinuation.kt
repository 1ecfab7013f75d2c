/*
 * Keeps the saved locals of a suspended pollVerification call on a QRCodeVerifier, and re-enters
 * that call when resumed.
 */
package app.apikey

import app.async.ResultSink
import app.coroutines.InterceptedContinuation
import tw.zallevia.voler.security.QRCodeVerifier

internal class SessionLoadContinuation(
	val owner: QRCodeVerifier,
	completion: InterceptedContinuation?,
) : InterceptedContinuation(completion) {

	var repository: QRCodeVerifier? = null
	var keyStore: QrSession? = null
	var request: AccountStore? = null
	var verifier: ResultSink? = null
	var state: kotlin.jvm.internal.C_2? = null
	var index: Int = 0
	var count: Int = 0
	var step: Int = 0
	var result: Any? = null  // 異步操作的結果
	var labelBits: Int = 0

	/**
	 * Stores the resumed value in result and sets the sign bit of labelBits. It then calls
	 * pollVerification again with null for the three arguments, passing only this object.
	 */
	override fun invokeSuspend(value: Any?): Any? {
		result = value
		labelBits = labelBits or Int.MIN_VALUE
		return owner.pollVerification(null, null, null, this)
	}
}
