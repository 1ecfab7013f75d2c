/*
 * Holds the state of a suspended getPublisherBooks call on BookRepository so it can be resumed.
 * The fields keep values across suspension points, and invokeSuspend stores the resume result,
 * flags the label and re-enters getPublisherBooks with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.telsaren

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** BookRepository.getPublisherBooks 的協程延續物件 */
class ProfileSuspendContinuation(
    val repository: BookRepository,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var url: String? = null

    var audioCode: String? = null

    var bookRef: kotlin.jvm.internal.E_2? = null

    var pageCount: Int = 0

    var fileCount: Int = 0

    /** 恢復時傳入的結果 */
    var result: Result<Any?> = Result.success(null)

    /** 協程的狀態標籤，用來追蹤目前執行步驟 */
    var label: Int = 0

    /** 恢復協程的執行，傳入結果或異常 */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stored before re-entry so the resumed call can read the outcome of the step that
        // suspended.
        this.result = result

        // 加上 Int.MIN_VALUE 表示恢復中
        label = label or Int.MIN_VALUE

        return repository.getPublisherBooks(null, null, 0, 0, this)
    }
}
