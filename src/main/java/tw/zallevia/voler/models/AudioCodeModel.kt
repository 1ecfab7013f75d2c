/*
 * Maps numeric audio codes to display names through one shared list in the companion object, and
 * findName searches that list by code. The list and the lookup both live on the class itself, so
 * no instance is needed.
 */
package tw.zallevia.voler.models

class AudioCodeModel {
    companion object {
        /**
         * Codes are not contiguous: they run 1 to 20, then jump to 50 to 52. The list is a public
         * mutable ArrayList, so anything added to it is also seen by findName.
         */
        val data =
            arrayListOf(
                Element(1, "國語"),
                Element(2, "台語"),
                Element(3, "英語"),
                Element(4, "西班牙語"),
                Element(5, "法語"),
                Element(6, "德語"),
                Element(7, "日本語"),
                Element(8, "韓語"),
                Element(9, "粵語"),
                Element(10, "客家話"),
                Element(11, "葡萄牙語"),
                Element(12, "越南語"),
                Element(13, "義大利語"),
                Element(14, "土耳其語"),
                Element(15, "阿拉伯語"),
                Element(16, "俄語"),
                Element(17, "馬來語"),
                Element(18, "印尼語"),
                Element(19, "泰語"),
                Element(20, "荷蘭語"),
                // 特殊
                Element(50, "朗讀"),
                Element(51, "解析"),
                Element(52, "單字"),
            )

        /**
         * One entry, pairing a numeric code with its display name.
         */
        data class Element(val code: Int, val name: String)

        fun findName(code: Int): String {
            // Scans the list in order and takes the first match. Duplicate codes resolve to the
            // earlier entry, and a code such as 21 finds nothing and gets the fallback name.
            val element = data.find { it.code == code }
            return element?.name ?: "未知"
        }
    }
}
