package tw.zallevia.voler.models

/**
 * Labels for the kinds of problem found while parsing a bookmark payload.
 */
enum class BookmarkPayloadAnomaly(val value: String) {
    /**
     * Each value is the snake_case form of its constant's name.
     */
    INVALID_UTF8("invalid_utf8"),
    NOT_JSON_OBJECT("not_json_object"),
    FIELD_TYPE_MISMATCH("field_type_mismatch"),
}
