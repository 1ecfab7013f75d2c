package app.apikey

// apikey/ErrorPresentation

data class ErrorPresentation(
	val shortCode: String,
	val message: String,
) {

	val toDisplayString: String
		get() = "$message（錯誤代碼：$shortCode）"

	/**
	 * Null, zero or negative codes return this unchanged; 7 on "A1" gives "A1-E7".
	 */
	fun withErrorCode(errorCode: Int?): ErrorPresentation {
		return errorCode
			?.takeIf { it > 0 }
			?.let { copy(shortCode = "$shortCode-E$it") }
			?: this
	}

	/**
	 * Unlike withErrorCode, zero and negative suffixes are still appended.
	 */
	fun withSuffix(suffix: Int?): ErrorPresentation = suffix?.let { copy(shortCode = "$shortCode-$it") } ?: this

	override fun toString(): String = "CustomerErrorPresentation(shortCode=$shortCode, message=$message)"

	/** The customer-facing codes and messages of each request's failures (moved here from the app.util.ViewUtilsBase bucket). */
	companion object {
		fun mapLoanListError(code: Int?): ErrorPresentation = when (code) {
			100030 -> ErrorPresentation("R-S030", "目前安全驗證未完成，請稍後重試。")
			100031 -> ErrorPresentation("R-S031", "目前驗證請求較多，請稍後再試。")
			100032 -> ErrorPresentation("R-S032", "目前無法完成安全驗證，請稍後再試。")
			440 -> ErrorPresentation("R-A440", "登入狀態已失效，請重新登入。")
			460 -> ErrorPresentation("R-A460", "登入憑證無效，請重新登入。")
			100010 -> ErrorPresentation("R-T010", "目前使用人數較多，請稍後再試。")
			-1011 -> ErrorPresentation("R-N011", "服務暫時無法使用，請稍後再試。")
			-1009 -> ErrorPresentation("R-N009", "網路連線中斷，請確認網路。")
			-1001 -> ErrorPresentation("R-N001", "連線逾時，請稍後再試。")
			else -> if (code != null && code > 0) {
				ErrorPresentation(
					"R-P" + (Math.abs(code) % 1000).toString().padStart(3, '0'),
					"目前無法載入借閱清單，請稍後再試。"
				)
			} else {
				ErrorPresentation("R-NUNK", "目前無法載入借閱清單，請稍後再試。")
			}
		}

		fun mapBorrowListError(code: Int?): ErrorPresentation = when (code) {
			560 -> ErrorPresentation("RT-P560", "此書目前無法提前歸還。")
			561 -> ErrorPresentation("RT-P561", "需借閱滿 24 小時後方可歸還。")
			-1011 -> ErrorPresentation("RT-N011", "歸還服務暫時無法使用，請稍後再試。")
			-1009 -> ErrorPresentation("RT-N009", "網路連線中斷，請確認網路。")
			-1001 -> ErrorPresentation("RT-N001", "連線逾時，請稍後再試。")
			else -> ErrorPresentation("RT-NUNK", "目前無法完成歸還，請稍後再試。").withErrorCode(code)
		}

		fun getHttpStatusCode(error: Exception): Int? {
			var cause: Throwable? = error
			// Walks the cause chain and returns the status of the first HttpException found.
			// Returns null when the chain holds none.
			while (cause != null) {
				if (cause is retrofit2.HttpException) {
					return cause.code()
				}
				cause = cause.cause
			}
			return null
		}

		fun getNetworkErrorCode(error: Exception): Int? {
			var cause: Throwable? = error
			while (cause != null) {
				// The first cause in the chain that matches decides the code. Any HttpException
				// maps to -1011 whatever its status. These negative codes are the ones the map
				// functions handle.
				when (cause) {
					is retrofit2.HttpException -> return -1011
					is tw.zallevia.voler.protocols.ApiTimeoutException, is java.net.SocketTimeoutException -> return -1001
					is tw.zallevia.voler.protocols.ApiConnectionException,
					is tw.zallevia.voler.protocols.ApiNetworkException,
					is java.net.UnknownHostException,
					is java.net.ConnectException -> return -1009
				}
				cause = cause.cause
			}
			return null
		}

		fun mapBookAuthError(code: Int?) = when (code) {
			100032 -> ErrorPresentation("K-S032", "目前無法完成書籍安全驗證，請稍後再試。")
			-1011 -> ErrorPresentation("K-N011", "書籍授權服務暫時無法使用，請稍後再試。")
			-1009 -> ErrorPresentation("K-N009", "網路連線中斷，請確認網路。")
			-1001 -> ErrorPresentation("K-N001", "連線逾時，請稍後再試。")
			else -> ErrorPresentation("K-NUNK", "書籍授權服務暫時無法使用，請稍後再試。").withErrorCode(code)
		}

		fun mapLoanError(code: Int?) = when (code) {
			440 -> ErrorPresentation("B-A440", "登入狀態已失效，請重新登入。")
			460 -> ErrorPresentation("B-A460", "登入憑證無效，請重新登入。")
			-1011 -> ErrorPresentation("B-N011", "借閱服務暫時無法使用，請稍後再試。")
			-1009 -> ErrorPresentation("B-N009", "網路連線中斷，請確認網路。")
			-1001 -> ErrorPresentation("B-N001", "連線逾時，請稍後再試。")
			else -> ErrorPresentation("B-NUNK", "目前無法確認借閱資訊，請稍後再試。").withErrorCode(code)
		}
	}
}
