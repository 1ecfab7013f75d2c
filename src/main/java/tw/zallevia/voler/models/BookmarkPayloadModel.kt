package tw.zallevia.voler.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The final field values of a parsed bookmark payload. */
data class BookmarkPayloadModel(
    val chapter: Int,
    val section: Int,
    val chapterName: String,
)

/**
 * Mismatch means the field is present and not JSON null, but its typed read gave null, as with
 * "chapter": "3".
 */
private fun JsonObject.isFieldTypeMismatch(name: String, parsed: Any?): Boolean {
    val element = get(name) ?: return false // absent → no anomaly
    if (element.isJsonNull) return false // explicit JSON null → treated the same as absent
    return parsed == null
}

/**
 * Parses a bookmark payload in one pass, then checks each field's primitive type —
 * `chapter`/`section` must be a JSON number, `chapterName` must be a JSON string — else that
 * field alone becomes its default value (chapter/section → 0, chapterName → "").
 */
fun parseBookmarkPayload(payload: String?): BookmarkPayloadParseResult {
    // A null or empty payload yields all defaults with no anomaly.
    if (payload.isNullOrEmpty()) {
        return BookmarkPayloadParseResult(0, 0, "", null)
    }

    // Any parse failure is reported as NOT_JSON_OBJECT.
    val root = try {
        JsonParser.parseString(payload)
    } catch (e: Exception) {
        return BookmarkPayloadParseResult(0, 0, "", BookmarkPayloadAnomaly.NOT_JSON_OBJECT)
    }

    // A literal JSON null counts as no payload, unlike arrays or bare values.
    if (root.isJsonNull) {
        return BookmarkPayloadParseResult(0, 0, "", null)
    }
    // Arrays and bare values such as [1] or 5 give NOT_JSON_OBJECT.
    val obj = (root as? JsonElement)?.takeIf { it.isJsonObject }?.asJsonObject
        ?: return BookmarkPayloadParseResult(0, 0, "", BookmarkPayloadAnomaly.NOT_JSON_OBJECT)

    // A wrong type reads as null, so one bad field keeps the others. A fractional number is
    // truncated, so 3.7 gives 3.
    val chapter = obj.get("chapter")?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt else null }
    val section = obj.get("section")?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt else null }
    val chapterName = obj.get("chapterName")?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isString) it.asString else null }

    // A single flag covers all three fields and does not say which one failed.
    val anomalous = obj.isFieldTypeMismatch("chapter", chapter) ||
        obj.isFieldTypeMismatch("section", section) ||
        obj.isFieldTypeMismatch("chapterName", chapterName)

    return BookmarkPayloadParseResult(
        chapter ?: 0,
        section ?: 0,
        chapterName ?: "",
        if (anomalous) BookmarkPayloadAnomaly.FIELD_TYPE_MISMATCH else null,
    )
}
