/*
 * Takes its context from its completion unless one is given, lazily wraps itself with the
 * context's interceptor and caches that wrapper. On release it settles the wrapper before marking
 * itself released.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

abstract class InterceptedContinuation(
	completion: Continuation<Any?>?,
	private val _context: CoroutineContext?
) : BaseContinuation(completion) {

	constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

	override val context: CoroutineContext
		get() = _context!!

	@Transient
	private var intercepted: Continuation<Any?>? = null

	fun intercepted(): Continuation<Any?> {
		// The interceptor is cast to CoroutineDispatcher, so any other interceptor type fails
		// here; if there is none, the continuation itself is cached.
		return intercepted ?: (context[ContinuationInterceptor]?.let { v6.e_2(it as CoroutineDispatcher, this) } ?: this)
			.also { intercepted = it }
	}

	override fun releaseIntercepted() {
		var intercepted = intercepted
		if (
			intercepted != null &&
              	intercepted !== this
		) {
			// An interceptor must still be present in the context
			context[ContinuationInterceptor]!!
			val dispatched = intercepted as v6.e_2<*>
			// Spin while the reusable continuation is claimed
			while (v6.e_2.k.get(dispatched) === v6.a_2.c) {
			}
			(v6.e_2.k.get(dispatched) as? q6.h_2<*>)?.o()
		}

		// After this, intercepted() returns ReleasedContinuation instead of wrapping again.
		this.intercepted = ReleasedContinuation
	}
}
