package utils

object AppUtils {
    /** A library card number in groups of four, e.g. "1234 5678 90", for the relogin prompt. */
    fun formatCardNumber(number: String): String = number.chunked(4).joinToString(" ")
}
