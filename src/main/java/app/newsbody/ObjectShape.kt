package app.newsbody

/** Field checks of a JSON object: [required] fields must be present, [optional] ones may be. */
class ObjectShape(
    val required: Map<String, (Any?) -> Boolean>,
    val optional: Map<String, (Any?) -> Boolean> = emptyMap(),
)
