package tw.zallevia.voler.models

/**
 * a content search result item
 * */
data class ContentSearchResultItemModel(
    val cfi: String,
    val excerpt: String
)
