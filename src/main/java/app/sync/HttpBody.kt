/*
 * Holds an HTTP status, content type and body stream with its length. The byte-array constructor
 * wraps the bytes in a stream and takes their size as the length.
 */
package app.sync

import java.io.ByteArrayInputStream
import java.io.InputStream

class HttpBody(
    val statusCode: Int,
    val contentType: String,
    val stream: InputStream,
    val contentLength: Long,
) {
    constructor(statusCode: Int, contentType: String, bytes: ByteArray) : this(
        statusCode,
        contentType,
        ByteArrayInputStream(bytes),
        bytes.size.toLong(),
    )

    fun parseCharset(): String? {
        val params = contentType.split(';').drop(1).map { it.trim() }
        val charsetParam = params.firstOrNull { it.startsWith("charset=", ignoreCase = true) }
        // For example, "text/html; charset=UTF-8" gives "UTF-8", while a bare "charset=" or no
        // charset parameter gives null.
        return charsetParam?.substringAfter('=')?.trim()?.ifEmpty { null }
    }
}
