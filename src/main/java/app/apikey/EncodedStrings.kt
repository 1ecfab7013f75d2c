/*
 * Keeps nine byte arrays at file level and turns them back into strings only when asked. Each read
 * runs decode, which XORs every byte with 0x5A and reads the result as UTF-8. Nothing is cached,
 * so every get or getBytes2 call decodes afresh. validate checks that the table still holds nine
 * entries and that each decoded string parses as Base64.
 */
package app.apikey

import android.util.Base64

private val MAX_CODE = 90
/**
 * get, getBytes2 and validate index this table from 0 to 8; changing its length makes validate
 * return false.
 */
private val encodedValues = arrayOf(
	byteArrayOf(
		2, 54, 23, 19, 117, 9, 8, 27, 30, 99, 105, 24, 8, 40, 13, 43, 28, 29, 16, 19, 48, 111, 29, 27, 2, 53, 9, 104,
		48, 59, 25, 53, 3, 108, 3, 40, 62, 9, 17, 42, 42, 14, 23, 103
	), byteArrayOf(
		57, 48, 117, 63, 117, 61, 45, 47, 104, 42, 16, 22, 113, 43, 32, 17, 29, 61, 34, 104, 25, 27, 31, 13, 27, 48,
		50, 105, 2, 22, 17, 105, 49, 110, 104, 113, 105, 98, 111, 34, 22, 17, 57, 103
	), byteArrayOf(
		34, 104, 35, 48, 45, 18, 24, 62, 62, 22, 109, 11, 25, 104, 108, 44, 16, 106, 29, 31, 104, 19, 46, 44, 110, 99,
		30, 60, 15, 28, 108, 47, 27, 24, 98, 111, 48, 98, 15, 31, 35, 40, 61, 103
	), byteArrayOf(
		13, 11, 30, 104, 17, 98, 30, 35, 98, 9, 43, 8, 21, 61, 40, 63, 42, 42, 9, 62, 13, 106, 10, 107, 34, 23, 10, 27,
		43, 99, 105, 15, 0, 29, 109, 53, 47, 8, 41, 29, 10, 98, 45, 103
	), byteArrayOf(
		34, 57, 57, 12, 105, 55, 113, 30, 12, 44, 50, 9, 106, 14, 25, 110, 34, 56, 29, 108, 43, 117, 19, 27,
		48, 49, 9, 24, 19, 54, 41, 27, 47, 29, 98, 60, 30, 106, 43, 13, 105, 15, 53, 103
	), byteArrayOf(
		53, 117, 23, 43, 62, 55, 49, 49, 99, 63, 117, 10, 49, 16, 105, 52, 17, 8, 57, 16, 49, 110, 43, 44, 44, 40, 17,
		48, 10, 53, 35, 117, 52, 106, 59, 17, 61, 25, 113, 32, 9, 3, 3, 103
	), byteArrayOf(
		42, 48, 105, 0, 60, 3, 50, 31, 8, 8, 109, 40, 11, 2, 32, 49, 42, 0, 16, 110, 50, 99, 62, 30, 104, 57, 40, 19,
		41, 49, 113, 42, 110, 40, 25, 16, 35, 48, 99, 28, 45, 55, 27, 103
	), byteArrayOf(
		55, 15, 20, 61, 35, 63, 22, 21, 8, 14, 10, 2, 57, 105, 12, 54, 99, 14, 63, 63, 10, 2, 10, 109, 20, 3, 16, 2,
		42, 105, 45, 13, 56, 60, 109, 105, 2, 44, 34, 60, 105, 57, 27, 103
	), byteArrayOf(
		61, 44, 44, 17, 8, 13, 23, 12, 28, 98, 17, 30, 21, 21, 111, 27, 44, 108, 22, 21, 57, 55, 20, 117, 51, 54,
		99, 113, 27, 15, 10, 2, 18, 12, 109, 40, 18, 41, 61, 30, 49, 56, 45, 103
	)
)

/**
 * Singleton holding XOR-encoded strings that are decoded on demand.
 */
class EncodedStrings private constructor() {

	companion object {

		@JvmField
		val INSTANCE = EncodedStrings()

		private const val VERSION = "v1.0"
	}

	// XOR with 0x5A is its own inverse, so encoding a string means applying the same operation to
	// its UTF-8 bytes.
	private fun decode(byteArray: ByteArray): String {
		// Simple XOR decoding
		val decoded = ByteArray(byteArray.size) {
			(byteArray[it].toInt() xor 0x5A).toByte()
		}
		return String(decoded, Charsets.UTF_8)
	}


	// ==> 暴露給外部使用的方法 <==

	/**
	 * 根據索引獲取解碼後的字串
	 */
	operator fun get(index: Int): String? {
		// Out-of-range indices such as -1 or 9 give null rather than throwing.
		return if (index in encodedValues.indices) {
			decode(encodedValues[index])
		} else {
			null
		}
	}

	/**
	 * 根據索引直接獲取對應的 byte array
	 */
	fun getBytes2(index: Int): ByteArray? {
		// Re-encodes the decoded string as UTF-8, and a bad index yields null here too.
		return get(index)?.toByteArray(Charsets.UTF_8)
	}

	/**
	 * 獲取編碼字串版本
	 */
	fun getVersion(): String {
		return VERSION
	}

	/**
	 * 驗證所有編碼字串
	 */
	fun validate(): Boolean {
		// If Base64.decode rejects any entry's decoded text with an exception, the whole check is
		// false, and all stops at the first such failure.
		return encodedValues.size == 9 && encodedValues.all { byteArray ->
			val decoded = INSTANCE.decode(byteArray)
			try {
				Base64.decode(decoded, Base64.DEFAULT)
				true
			} catch (e: Exception) {
				false
			}
		}
	}
}
