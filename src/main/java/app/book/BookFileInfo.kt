/*
 * Describes one stored book: its id, title, size in bytes and directory.
 */
package app.book

import java.io.File

data class BookFileInfo(val bookId: String, val title: String, val sizeInBytes: Long, val directory: File)
