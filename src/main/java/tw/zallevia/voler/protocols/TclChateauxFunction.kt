/*
 * Pairs a link's href and text with an optional position, and reads a numeric choice id out of the
 * href through the companion parser.
 */
package tw.zallevia.voler.protocols

data class TclChateauxFunction(
    val positionIndex: Int?,
    val href: String,
    val text: String,
) {
    fun choiceId(): Int? = parseChoiceId(href)

    companion object {
        private const val CHOICE_PREFIX = "choice/"

        // Accepts "choice/<n>" or "#choice/<n>" where <n> is a positive decimal number.
        fun parseChoiceId(href: String): Int? {
            // Only spaces and tabs are trimmed, so a href ending in a newline yields null.
            var x = href.trim(' ', '\t')
            if (x.startsWith("#")) {
                x = x.substring(1)
            }
            if (x.startsWith(CHOICE_PREFIX)) {
                val xinstr = x.substring(CHOICE_PREFIX.length)
                // The digit check rejects "choice/+5", which toIntOrNull alone would accept;
                // "choice/99999999999" passes but overflows to null.
                if (xinstr.isNotEmpty() && xinstr.all { it in '0'..'9' }) {
                    val n = xinstr.toIntOrNull()
                    if (n != null && n > 0) {
                        return n
                    }
                }
            }
            return null
        }
    }
}
