/*
 * Holds either a call's value or its failure; out T lets Error, typed ApiResult<Nothing>, stand in
 * for any ApiResult<T>.
 */
package tw.zallevia.voler.protocols

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Throwable) : ApiResult<Nothing>()

    val isSuccess get() = this is Success
    val isError get() = this is Error

    /**
     * Null also comes from a Success holding null, so check isError to detect failure.
     */
    fun getOrNull(): T? = when (this) {
        is Success -> data
        is Error -> null
    }

    fun exceptionOrNull(): Throwable? = when (this) {
        is Success -> null
        is Error -> exception
    }
}
