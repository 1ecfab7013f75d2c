/*
 * Builds TclSearchPayloadHitsFields from JSON by hand, so each field accepts a string, number,
 * boolean, null or array. fromJson walks the object and sends id, title, publisher and series
 * through nextStringOrFirst. It sends creators through nextStringList, which calls
 * nextStringOrFirst for each element. Unknown keys are skipped, and a missing text field becomes
 * an empty string instead of an error.
 */
package tw.zallevia.voler.protocols

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader

class TclSearchPayloadHitsFieldsJsonAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): TclSearchPayloadHitsFields {
        // These defaults keep the result constructible when a key is missing: empty strings for
        // required text, and null for the optional fields.
        var id = ""
        var title = ""
        var creators: List<String>? = null
        var publisher = ""
        var series: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "id" -> id = nextStringOrFirst(reader)
                "title" -> title = nextStringOrFirst(reader)
                "creators" -> creators = nextStringList(reader)
                "publisher" -> publisher = nextStringOrFirst(reader)
                "series" -> series = nextStringOrFirst(reader).ifBlank { null }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return TclSearchPayloadHitsFields(
            id = id,
            title = title,
            creators = creators,
            publisher = publisher,
            series = series,
        )
    }

    // Reads a scalar as text; for an array, returns its first non-empty element.
    private fun nextStringOrFirst(reader: JsonReader): String {
        return when (reader.peek()) {
            JsonReader.Token.STRING -> reader.nextString()
            // Numbers are read as their text, so 42 becomes "42".
            JsonReader.Token.NUMBER -> reader.nextString()
            JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                ""
            }

            JsonReader.Token.BEGIN_ARRAY -> {
                var first = ""
                reader.beginArray()
                while (reader.hasNext()) {
                    // Recursion flattens nested arrays, so [["", "a"], "b"] yields "a". Every
                    // element is still consumed, which keeps the reader aligned for the next name.
                    val value = nextStringOrFirst(reader)
                    if (first.isEmpty() && value.isNotEmpty()) {
                        first = value
                    }
                }
                reader.endArray()
                first
            }

            else -> {
                // Objects are skipped whole and count as empty text.
                reader.skipValue()
                ""
            }
        }
    }

    // Accepts either an array of values or a single value; empty entries are dropped.
    private fun nextStringList(reader: JsonReader): List<String>? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                null
            }

            JsonReader.Token.BEGIN_ARRAY -> {
                val values = mutableListOf<String>()
                reader.beginArray()
                while (reader.hasNext()) {
                    val value = nextStringOrFirst(reader)
                    if (value.isNotEmpty()) values += value
                }
                reader.endArray()
                // An array whose entries are all empty yields an empty list, not null.
                values
            }

            else -> {
                val value = nextStringOrFirst(reader)
                // A lone scalar becomes a one-element list, so "x" gives ["x"]. A value that reads
                // as empty, such as null or an object, gives null.
                if (value.isEmpty()) null else listOf(value)
            }
        }
    }
}
