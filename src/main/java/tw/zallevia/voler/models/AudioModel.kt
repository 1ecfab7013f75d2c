/*
 * Holds one downloadable audio track: its code, download URL and language name.
 */
package tw.zallevia.voler.models

data class AudioModel(
    /**
     * 語音代號
     */
    val code: Int,

    /**
     * 下載鏈結
     */
    val downloadUrl: String,

    /**
     * 語音名稱
     */
    val languageName: String
)
