package network

import java.io.File

/**
 * The book folders under [booksDir] (one per book id) that no bookshelf entry in [bookIds] holds,
 * each with the bytes of its files. A missing directory gives an empty list.
 */
fun findBookFiles(booksDir: File?, bookIds: Set<String>): List<Pair<File, Long>> =
    booksDir?.listFiles().orEmpty()
        .filter { it.isDirectory && it.name !in bookIds }
        .map { dir -> dir to dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }
