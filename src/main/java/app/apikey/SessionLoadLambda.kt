/*
 * Captures a verifier, a session, an account store and a result sink, and runs pollVerification on
 * them when invoked.
 */
package app.apikey

import app.async.ResultSink
import app.coroutines.CoroutineBlock
import tw.zallevia.voler.security.QRCodeVerifier

internal class SessionLoadLambda(
	val securityManager: QRCodeVerifier,
	val keyStore: QrSession,
	val request: AccountStore,
	val verifier: ResultSink,
) : CoroutineBlock() {

	var label = 0     // 方法的狀態機器，用於跟蹤當前執行進度

	suspend operator fun invoke() {
		// label moves from 0 to 1 before the suspending call starts.
		this.label = 1    // Active
		securityManager.pollVerification(keyStore, request, verifier)
	}
}
