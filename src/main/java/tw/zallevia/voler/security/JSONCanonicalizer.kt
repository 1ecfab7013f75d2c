/*
 * Produces a deterministic JSON string from a Gson tree or a plain Kotlin map, so that equal data
 * always gives identical text. Maps are first converted to Gson elements, and then canonicalize
 * recurses through the tree. Objects emit their keys in sorted order and arrays keep their order.
 * Numbers with no fractional part print as integers, and strings get minimal escaping. No
 * whitespace is ever emitted.
 */
package tw.zallevia.voler.security

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Locale

object JSONCanonicalizer {
    fun canonicalize(element: JsonElement?): String {
        // A Kotlin null and a Gson JsonNull both print as the literal null.
        if (element == null || element.isJsonNull) return "null"
        return when {
            element.isJsonPrimitive -> serializePrimitive(element.asJsonPrimitive)
            element.isJsonArray -> serializeArray(element.asJsonArray)
            element.isJsonObject -> serializeObject(element.asJsonObject)
            else -> throw IllegalArgumentException("Unsupported JSON element")
        }
    }

    /**
     * A null or empty map gives an empty string, not "{}"; any other map takes the same path as a
     * JsonObject.
     */
    fun canonicalize(map: Map<String, Any?>?): String {
        return if (map == null || map.isEmpty()) "" else canonicalize(mapToJsonObject(map))
    }

    private fun mapToJsonObject(map: Map<String, Any?>): JsonObject {
        val json = JsonObject()
        map.forEach { (key, value) ->
            json.add(key, valueToJsonElement(value))
        }
        return json
    }

    /**
     * Nested maps are cast as string-keyed and lists become arrays recursively; any other type
     * becomes a JSON string of its toString().
     */
    private fun valueToJsonElement(value: Any?): JsonElement {
        return when (value) {
            null -> JsonNull.INSTANCE
            is Boolean -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is String -> JsonPrimitive(value)
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                mapToJsonObject(value as Map<String, Any?>)
            }
            is List<*> -> {
                val array = JsonArray()
                value.forEach { array.add(valueToJsonElement(it)) }
                array
            }
            else -> JsonPrimitive(value.toString())
        }
    }

    private fun serializePrimitive(primitive: JsonPrimitive): String {
        return when {
            primitive.isBoolean -> primitive.asBoolean.toString()
            primitive.isNumber -> serializeNumber(primitive.asNumber)
            primitive.isString -> serializeString(primitive.asString)
            else -> "null"
        }
    }

    /**
     * Every number goes through Double, so integers beyond 2^53 may lose precision. A whole value
     * within Long range prints without a point, so 3.0 gives "3". Any other value is formatted
     * with 17 significant digits, and trailing zeros and the point are then stripped. For example,
     * 1.5 gives "1.5000000000000000" and then "1.5", while 0.1 stays "0.10000000000000001".
     */
    private fun serializeNumber(number: Number): String {
        val value = number.toDouble()
        val intValue = value.toLong()
        if (value == intValue.toDouble() && value in -9.223372036854775808e18..9.223372036854775807e18) {
            return intValue.toString()
        }
        val s = String.format(Locale.ROOT, "%.17g", value)
        return s.trimEnd('0').trimEnd('.')
    }

    private fun serializeString(str: String): String {
        val result = StringBuilder()
        result.append("\"")
        for (c in str) {
            when (c) {
                '"' -> result.append("\\\"")
                '\\' -> result.append("\\\\")
                '\b' -> result.append("\\b")
                '\u000C' -> result.append("\\f")
                '\n' -> result.append("\\n")
                '\r' -> result.append("\\r")
                '\t' -> result.append("\\t")
                else -> if (c.code < 0x20) {
                    result.append(String.format("\\u%04x", c.code))
                } else {
                    result.append(c)
                }
            }
        }
        result.append("\"")
        return result.toString()
    }

    private fun serializeArray(array: JsonArray): String {
        val items = array.map { canonicalize(it) }
        return "[${items.joinToString(",")}]"
    }

    private fun serializeObject(obj: JsonObject): String {
        // Keys are sorted by String natural order, so {"b":1,"a":2} always prints as
        // {"a":2,"b":1}.
        val keys = obj.keySet().sorted()
        val pairs = keys.map { key ->
            val value = obj.get(key)
            "${serializeString(key)}:${canonicalize(value)}"
        }
        return "{${pairs.joinToString(",")}}"
    }
}
