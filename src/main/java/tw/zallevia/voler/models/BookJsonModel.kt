package tw.zallevia.voler.models

/**
 * `metaPdf` / `metaEpub` are both always part of the model and either one may be null.
 */
data class BookJsonModel(
    val bookId: String,
    val title: String,
    val generator: String,
    val files: List<Map<String, Any?>>,
    val metaPdf: BookJsonMetaModel?,
    val metaEpub: BookJsonMetaModel?,
)
