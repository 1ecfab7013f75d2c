/*
 * Maps stored integer codes to reading themes; a null or unmatched code falls back to Light.
 */
package tw.zallevia.voler.enums

enum class Theme(val code: Int) {
    Light(0),
    Yellowing(1),
    Gray(2),
    Dark(3);

    companion object {
        fun fromCode(code: Int?): Theme {
            return entries.find { code != null && it.code == code } ?: Light
        }
    }
}
