/*
 * Wraps the outcome of an API call as one of three cases: Success with data, Error with the
 * exception and optional HTTP code, or NetworkUnavailable. Error and NetworkUnavailable are
 * ApiResult<Nothing>, so through the out variance they fit any ApiResult<T>. The on* methods run
 * their action only for the matching case and return the same instance, so they can be chained and
 * exactly one of them fires.
 */
package tw.zallevia.voler.utils

/**
 * API 呼叫結果封裝類別
 * 統一處理成功、錯誤和網路不可用狀態
 */
sealed class ApiResult<out T> {
    /**
     * 成功結果，包含資料
     */
    data class Success<T>(val data: T) : ApiResult<T>()
    
    /**
     * 錯誤結果，包含異常和 HTTP 狀態碼
     */
    data class Error(
        val exception: Exception,
        val statusCode: Int? = null
    ) : ApiResult<Nothing>()
    
    /**
     * 網路不可用
     */
    object NetworkUnavailable : ApiResult<Nothing>()
    
    /**
     * 檢查結果是否為成功
     */
    val isSuccess: Boolean
        get() = this is Success
    
    /**
     * 檢查結果是否為錯誤
     */
    val isError: Boolean
        get() = this is Error
    
    /**
     * 取得成功資料，若不是成功則返回 null
     */
    fun getOrNull(): T? {
        return when (this) {
            is Success -> data
            else -> null
        }
    }
    
    /**
     * 執行成功回調
     */
    inline fun onSuccess(action: (T) -> Unit): ApiResult<T> {
        if (this is Success) {
            action(data)
        }
        return this
    }
    
    /**
     * 執行錯誤回調
     */
    inline fun onError(action: (Exception, Int?) -> Unit): ApiResult<T> {
        if (this is Error) {
            action(exception, statusCode)
        }
        return this
    }
    
    /**
     * 執行網路不可用回調
     */
    inline fun onNetworkUnavailable(action: () -> Unit): ApiResult<T> {
        if (this is NetworkUnavailable) {
            action()
        }
        return this
    }
}
